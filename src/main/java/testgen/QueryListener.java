package testgen;

import com.talvitec.model.core2.Query;

/**
 * Hears of each query that was run, then of the end of the run.
 */
public interface QueryListener {
    void onResult(Query query, int result);

    void onDone();

    /** The adapter is package-private, so callers outside testgen get one here. */
    static QueryListener adapter(QueryOwner owner, ResultSink sink) {
        return new QueryListenerAdapter(owner, sink);
    }
}
