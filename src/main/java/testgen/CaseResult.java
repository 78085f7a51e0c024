/*
 * Holds one query's outcome: a recorded trace, or an error text with hasError set, plus a problem
 * map keyed by XPath that other results may share.
 */
package testgen;

import com.talvitec.engine.Problem;
import com.talvitec.model.core2.Query;

import java.util.TreeMap;

public final class CaseResult {
    private TreeMap problems = null;
    public TraceRecorder trace;
    public String error;
    public boolean hasError = false;
    String text = null;

    public CaseResult(Query query, TreeMap problems, TraceRecorder trace) {
        this.problems = problems;
        this.trace = trace;
    }

    public CaseResult(Query query, TreeMap problems, String error) {
        this.problems = problems;
        this.error = error;
        this.hasError = true;
    }

    /**
     * Keeps the first problem for each XPath; later messages for the same path are dropped.
     */
    public final void addProblem(String xpath, String msg) {
        if (!this.problems.containsKey(xpath)) {
            this.problems.put(xpath, new Problem("error", xpath, msg));
        }
    }
}
