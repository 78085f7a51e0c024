/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

/**
 * A trace file that does not parse, or that names a step the system cannot take.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
