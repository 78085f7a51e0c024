/*
 * Receives engine feedback during a query and keeps only the symbolic trace, which TestCaseBuilder
 * reads to record coverage and generate test code; progress and text callbacks do nothing.
 */
package testgen;

import com.talvitec.engine.QueryFeedback;
import com.talvitec.engine.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import com.talvitec.model.system.symbolic.SymbolicTrace;

public final class TraceRecorder implements QueryFeedback {
    public Coverage coverage;
    public SymbolicTrace trace;

    public final void setProgressAvail(boolean available) {
    }

    public final void setProgress(int done, long totalSteps, long unknown, long waiting, long passed, long discarded, long stored, long explored, long totalFrames, long currentAge) {
    }

    public final void setSystemInfo(long states, long transitions, long startupTime) {
    }

    public final void setLength(int length) {
    }

    public final void setCurrent(int id) {
    }

    /**
     * Overwrites any earlier trace, so after a query the field holds the last symbolic trace
     * reported.
     */
    public final void setTrace(char win, String query, SymbolicTrace trace, QueryResult result) {
        this.trace = trace;
    }

    /**
     * Concrete traces are not stored; each transition is printed to standard output with its
     * target state when present, then either its edges or a note that it has none.
     */
    public final void setTrace(char win, String query, ConcreteTrace trace, QueryResult result) {
        System.out.print("traceSMC: " + win + " " + query + "\n");
        for (int i = 0; i < trace.size(); i++) {
            ConcreteTransitionRecord transition = (ConcreteTransitionRecord) trace.get(i);
            System.out.print("trans: " + i + "\n");
            if (transition.getTarget() != null) {
                System.out.print(transition.getTarget().traceFormat() + "\n");
            }
            if (transition.getEdges() == null) {
                System.out.print("Edge null\n");
            } else {
                System.out.print("trans: " + transition.traceFormat() + "\n");
            }
        }
    }

    public final void setFeedback(String feedback) {
    }

    public final void appendText(String text) {
    }

    public final void setResultText(String text) {
    }

    @Override
    public final String toString() {
        // Shows covered out of the length of the coverage's visited array; TestCaseBuilder sets
        // coverage only for satisfied queries, so it is null otherwise.
        return "Trace coverage: " + this.coverage.covered + "/" + this.coverage.visited.length;
    }
}
