/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Reads a trace file: one line per step after the initial one, each naming the step's edges as
 * processIndex:edgeIndex separated by spaces, replayed from the initial state.
 */
public class Parser {
    private final InputStream in;

    public Parser(InputStream in) {
        this.in = in;
    }

    public SymbolicTrace parseXTRTrace(TalvitecSystem system) throws IOException, ProtocolException {
        Engine engine = new Engine();
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.in, "UTF-8"));
        SymbolicTrace trace = new SymbolicTrace();
        try {
            SymbolicState state = engine.getInitialState(system);
            trace.add(new SymbolicTransition(null, null, state));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.isBlank()) {
                    continue;
                }
                // The line names the edges of one enabled transition; a bad token names none.
                SymbolicTransition step = null;
                for (Object t : engine.getTransitions(system, state)) {
                    String names = Arrays.stream(((SymbolicTransition) t).getEdges()).map(e -> e.getProcess().getIndex() + ":" + e.getIndex()).collect(Collectors.joining(" "));
                    step = names.equals(line.trim()) ? (SymbolicTransition) t : step;
                }
                if (step == null) {
                    throw new ProtocolException("No enabled transition is " + line);
                }
                trace.add(step);
                state = step.getTarget();
            }
        } catch (CannotEvaluateException e) {
            throw new ProtocolException(e.getMessage());
        }
        return trace;
    }
}
