package testgen;

import com.talvitec.model.core2.Query;

/**
 * What ran a query: it hands that query's result to the sink.
 */
public interface QueryOwner {
    void handleResult(Query query, ResultSink sink);
}
