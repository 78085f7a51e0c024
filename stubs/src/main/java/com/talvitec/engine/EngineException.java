/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }
}
