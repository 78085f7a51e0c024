/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

/**
 * An expression could not be evaluated in a state, or a state breaks an invariant.
 */
public class CannotEvaluateException extends Exception {
    public CannotEvaluateException(String message) {
        super(message);
    }
}
