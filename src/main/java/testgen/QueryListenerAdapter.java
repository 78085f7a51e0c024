package testgen;

import com.talvitec.model.core2.Query;

final class QueryListenerAdapter implements QueryListener {
    private ResultSink listener;
    private QueryOwner owner;

    QueryListenerAdapter(QueryOwner owner, ResultSink cl) {
        this.owner = owner;
        this.listener = cl;
    }

    /**
     * Every result is forwarded to the owner with the stored sink. The result code and completion
     * are ignored.
     */
    @Override
    public final void onResult(Query queryChanged, int result) {
        this.owner.handleResult(queryChanged, this.listener);
    }

    @Override
    public final void onDone() {
    }
}
