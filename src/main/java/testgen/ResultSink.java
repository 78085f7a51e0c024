package testgen;

import com.talvitec.model.core2.Query;

/**
 * Takes the result of one query.
 */
public interface ResultSink {
    void addResult(Query query, CaseResult result);
}
