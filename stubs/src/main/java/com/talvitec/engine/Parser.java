/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a trace file: one line per step after the initial one, each naming the step's edges as
 * processIndex:edgeIndex separated by spaces, replayed from the initial state.
 */
public class Parser {
    public Parser(InputStream in) {
        throw new UnsupportedOperationException();
    }

    public SymbolicTrace parseXTRTrace(TalvitecSystem system) throws IOException, ProtocolException {
        throw new UnsupportedOperationException();
    }
}
