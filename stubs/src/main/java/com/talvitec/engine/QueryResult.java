/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

/**
 * The outcome of a query: 'T' satisfied, 'F' not satisfied, 'E' error (with its exception),
 * 'M' search stopped at its state limit, 'S' a simulation, which has no verdict.
 */
public class QueryResult {
    private final char result;
    private final Exception exception;

    public QueryResult(char result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public char getResult() {
        return this.result;
    }

    public Exception getException() {
        return this.exception;
    }

    @Override
    public String toString() {
        switch (this.result) {
            case 'T': return "satisfied";
            case 'F': return "not satisfied";
            case 'E': return "error: " + this.exception.getMessage();
            case 'M': return "state limit reached";
            default: return "simulated";
        }
    }
}
