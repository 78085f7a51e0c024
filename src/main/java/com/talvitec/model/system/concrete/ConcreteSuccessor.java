package com.talvitec.model.system.concrete;

import com.talvitec.engine.CannotEvaluateException;

/**
 * The state reached by a delay and a step, the transitions it offers, and the error met on the
 * way (an invariant broken or an expression that could not be evaluated), or null.
 */
public class ConcreteSuccessor {
    private final ConcreteState state;
    private final ConcreteTransition[] transitions;
    private final CannotEvaluateException exception;

    public ConcreteSuccessor(ConcreteState state, ConcreteTransition[] transitions, CannotEvaluateException exception) {
        this.state = state;
        this.transitions = transitions;
        this.exception = exception;
    }

    public ConcreteState getState() {
        return this.state;
    }

    public ConcreteTransition[] getTransitions() {
        return this.transitions;
    }

    public CannotEvaluateException getException() {
        return this.exception;
    }
}
