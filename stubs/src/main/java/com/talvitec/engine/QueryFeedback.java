/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

/**
 * Hears the traces a query produces.
 */
public interface QueryFeedback {
    void setTrace(char result, String query, SymbolicTrace trace, QueryResult queryResult);

    void setTrace(char result, String query, ConcreteTrace trace, QueryResult queryResult);
}
