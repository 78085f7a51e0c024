/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

/**
 * A problem found in the model: its type ("error" or "warning"), where it is (an XPath) and what
 * it is.
 */
public class Problem {
    private final String type;
    private final String xpath;
    private final String message;

    public Problem(String type, String xpath, String message) {
        this.type = type;
        this.xpath = xpath;
        this.message = message;
    }

    public String getType() {
        return this.type;
    }

    public String getXPath() {
        return this.xpath;
    }

    public String getMessage() {
        return this.message;
    }
}
