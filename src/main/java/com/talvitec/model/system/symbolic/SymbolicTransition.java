/*
 * One symbolic step: the state it left, the edges taken together and the state reached. Unlike a
 * concrete record it keeps its source state. Its edges may be null for a trace's first transition,
 * which Coverage and CoverageRegistry check before reading them.
 */
package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;

public class SymbolicTransition extends AbstractTransition {
    private final SymbolicState source;
    private final SystemEdgeSelect[] edges;
    private final SymbolicState target;

    public SymbolicTransition(SymbolicState source, SystemEdgeSelect[] edges, SymbolicState target) {
        this.source = source;
        this.edges = edges;
        this.target = target;
    }

    public SymbolicState getSource() {
        return this.source;
    }

    @Override
    public SystemEdgeSelect[] getEdges() {
        return this.edges;
    }

    @Override
    public SymbolicState getTarget() {
        return this.target;
    }
}
