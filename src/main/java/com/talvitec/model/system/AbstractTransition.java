package com.talvitec.model.system;

/**
 * A step of a trace. The first step of a trace has no edges (null) and leads to the initial
 * state.
 */
public abstract class AbstractTransition {
    public abstract SystemEdgeSelect[] getEdges();

    public abstract AbstractState getTarget();
}
