/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Engine {
    /** Runs tasks one at a time, in order, on the engine's own thread. */
    public void submit(Runnable task) {
        throw new UnsupportedOperationException();
    }

    /** Compiles the document; adds a Problem per fault to problems and returns null on errors. */
    public TalvitecSystem getSystem(Document document, ArrayList problems) {
        throw new UnsupportedOperationException();
    }

    /** Compiles system.getDocument() afresh and answers the query (E<> or simulate). */
    public QueryResult query(TalvitecSystem system, String options, Query query, QueryFeedback feedback) throws EngineException {
        throw new UnsupportedOperationException();
    }

    public SymbolicState getInitialState(TalvitecSystem system) throws CannotEvaluateException {
        throw new UnsupportedOperationException();
    }

    /** The SymbolicTransitions enabled in the state, each with the state as its source. */
    public ArrayList getTransitions(TalvitecSystem system, SymbolicState state) throws CannotEvaluateException {
        throw new UnsupportedOperationException();
    }

    /** The state at time 0 and the transitions it offers. */
    public ConcreteSuccessor getConcreteInitial(TalvitecSystem system) {
        throw new UnsupportedOperationException();
    }

    /**
     * Waits delay in state, then takes edges (none: only the delay). With no edges and a zero delay
     * the state itself comes back, with its transitions.
     */
    public ConcreteSuccessor getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges, BigDecimal delay) {
        throw new UnsupportedOperationException();
    }
}
