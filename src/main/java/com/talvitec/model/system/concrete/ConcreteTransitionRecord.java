package com.talvitec.model.system.concrete;

import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;

import java.math.BigDecimal;

/**
 * A fired step of a concrete trace: the time of the state it left, its edges (null for the first
 * record, which leads to the initial state) and the state it reached.
 */
public class ConcreteTransitionRecord extends AbstractTransition {
    private final BigDecimal time;
    private final SystemEdgeSelect[] edges;
    private final ConcreteState target;

    public ConcreteTransitionRecord(BigDecimal time, SystemEdgeSelect[] edges, ConcreteState target) {
        this.time = time;
        this.edges = edges;
        this.target = target;
    }

    @Override
    public SystemEdgeSelect[] getEdges() {
        return this.edges;
    }

    @Override
    public ConcreteState getTarget() {
        return this.target;
    }

    /**
     * The time waited before the edges fired.
     */
    public BigDecimal getDelay() {
        return this.target.getTime().subtract(this.time);
    }

    public String traceFormat() {
        StringBuilder text = new StringBuilder();
        if (this.edges != null) {
            for (SystemEdgeSelect edge : this.edges) {
                text.append(edge).append(' ');
            }
        }
        return text.append("delay ").append(this.getDelay()).toString();
    }
}
