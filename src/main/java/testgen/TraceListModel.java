package testgen;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A symbolic trace as a list: state k is the target of transition k, and the transition between
 * states k and k+1 is transition k+1.
 */
public class TraceListModel extends TraceModel {
    private SymbolicTrace trace;
    /** Records every inserted transition while a coverage run is on. */
    public Coverage coverage;

    public TraceListModel(SymbolicTrace trace) {
        this.setTrace(trace);
    }

    public void setTrace(SymbolicTrace trace) {
        int oldSize = this.getSize();
        this.trace = trace;
        this.fireReplaced(0, oldSize);
    }

    @Override
    public int getSize() {
        return this.trace == null || this.trace.isEmpty() ? 0 : 2 * this.trace.size() - 1;
    }

    @Override
    public Object getElementAt(int index) {
        SymbolicTransition transition = this.getTransition(index);
        return isTransitionIndex(index) ? transition : transition.getTarget();
    }

    /**
     * The transition at a transition index, or the one leading to the state at a state index.
     */
    public SymbolicTransition getTransition(int index) {
        return this.trace.get((index + 1) / 2);
    }

    public boolean isLast(int index) {
        return index == this.getSize() - 1;
    }

    /**
     * Drops everything after the state at stateIndex and appends the transition. The trace's own
     * listener hears the append.
     */
    public void insertTransition(int stateIndex, SymbolicTransition transition) {
        int oldSize = this.getSize();
        int kept = stateIndex / 2 + 1;
        this.trace.truncate(kept);
        this.trace.add(transition);
        if (this.coverage != null) {
            this.coverage.record(transition);
        }
        this.fireReplaced(2 * kept - 1, oldSize);
    }

    /**
     * Writes the trace file the engine's Parser reads: a line per transition after the first, its
     * edges as processIndex:edgeIndex.
     */
    public void save(OutputStream out) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int k = 1; k < this.trace.size(); ++k) {
            String separator = "";
            for (SystemEdgeSelect edge : this.trace.get(k).getEdges()) {
                text.append(separator).append(edge.getProcess().getIndex()).append(':').append(edge.getIndex());
                separator = " ";
            }
            text.append('\n');
        }
        out.write(text.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
