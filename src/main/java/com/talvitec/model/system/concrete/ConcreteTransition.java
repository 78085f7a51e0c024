package com.talvitec.model.system.concrete;

import com.talvitec.model.system.SystemEdgeSelect;

/**
 * A transition offered in a concrete state, with the window of delays after which it can fire.
 */
public class ConcreteTransition {
    private final SystemEdgeSelect[] edges;
    private final Limit start;
    private final Limit end;

    public ConcreteTransition(SystemEdgeSelect[] edges, Limit start, Limit end) {
        this.edges = edges;
        this.start = start;
        this.end = end;
    }

    public SystemEdgeSelect[] getEdges() {
        return this.edges;
    }

    public Limit getStartSelect() {
        return this.start;
    }

    public Limit getEndSelect() {
        return this.end;
    }

    /**
     * True when some delay lies inside the window.
     */
    public boolean isSelectable() {
        if (this.end.getValue() == null) {
            return true;
        }
        int order = this.start.getValue().compareTo(this.end.getValue());
        return order < 0 || order == 0 && !this.start.isStrict() && !this.end.isStrict();
    }
}
