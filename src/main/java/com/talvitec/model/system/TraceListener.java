package com.talvitec.model.system;

/**
 * Told of each transition appended to the trace it listens to.
 */
public interface TraceListener {
    void append(AbstractTransition transition);
}
