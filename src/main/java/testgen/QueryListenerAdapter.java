/*
 * Forwards each query result to the owner's handleResult with the stored sink, without passing the
 * numeric result; completion triggers nothing.
 */
package testgen;

import com.talvitec.model.core2.Query;

final class QueryListenerAdapter implements QueryListener {
    private ResultSink sink;
    private QueryOwner owner;

    QueryListenerAdapter(QueryOwner owner, ResultSink sink) {
        this.owner = owner;
        this.sink = sink;
    }

    @Override
    public final void onResult(Query query, int result) {
        this.owner.handleResult(query, this.sink);
    }

    @Override
    public final void onDone() {
    }
}
