package testgen;

import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete trace as a list: row 2k is the state record k reaches, row 2k+1 is record k+1.
 * Record 0 has no edges and leads to the initial state.
 */
public class ConcreteTraceModel extends TraceModel {
    public final List records = new ArrayList();

    @Override
    public int getSize() {
        return this.records.isEmpty() ? 0 : 2 * this.records.size() - 1;
    }

    @Override
    public Object getElementAt(int index) {
        return isStateIndex(index) ? ((ConcreteTransitionRecord) this.records.get(index / 2)).getTarget() : this.getRecordAt(index);
    }

    /** The step that leaves the state at the row, or at the row before it. */
    public ConcreteTransitionRecord getRecordAt(int index) {
        return (ConcreteTransitionRecord) this.records.get(index / 2 + 1);
    }

    /** Starts a new trace at the state; null leaves it empty. */
    public void setInitialState(ConcreteState state) {
        int size = this.getSize();
        this.records.clear();
        if (state != null) {
            this.records.add(new ConcreteTransitionRecord(state.getTime(), null, state));
        }
        this.fireReplaced(0, size);
    }

    /** Drops the trace after the state at the row and appends the record there. */
    public void insertRecord(int stateIndex, ConcreteTransitionRecord record) {
        int keep = stateIndex / 2 + 1;
        int size = this.getSize();
        this.records.subList(keep, this.records.size()).clear();
        this.records.add(record);
        // The listener selects the last row added, the new state.
        this.fireReplaced(2 * keep - 1, size);
    }

    public void setTrace(ConcreteTrace trace) {
        this.records.clear();
        trace.forEach(this.records::add);
        this.fireContentsChanged(this, 0, this.getSize() - 1);
    }

    /** The row of the last state at or before the time: 0 when none is, -1 for no trace. */
    public int indexAt(BigDecimal time) {
        int last = 0;
        // States are in time order.
        while (last + 1 < this.records.size() && ((ConcreteTransitionRecord) this.records.get(last + 1)).getTarget().getTime().compareTo(time) <= 0) {
            ++last;
        }
        return this.records.isEmpty() ? -1 : 2 * last;
    }
}
