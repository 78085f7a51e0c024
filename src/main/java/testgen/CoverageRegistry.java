package testgen;

import com.talvitec.model.system.AbstractTrace;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TraceListener;
import com.talvitec.model.system.symbolic.SymbolicTransition;

/**
 * Counts the edges and target locations of covered transitions in the observers of their
 * processes, which colour what was visited while the registry is active.
 */
public class CoverageRegistry implements TraceListener {
    public AbstractTrace trace;
    /** One per process; null until setProcessCount, so nothing is counted before that. */
    public CoverageObserver[] observers;
    public int position;
    public boolean active;

    @Override
    public void append(AbstractTransition transition) {
        ++this.position;
    }

    public void cover(AbstractTransition transition) {
        this.count(transition, 1);
    }

    public void uncover(SymbolicTransition transition) {
        this.count(transition, -1);
    }

    private void count(AbstractTransition transition, int delta) {
        if (this.observers == null) {
            return;
        }
        // the first transition of a trace has no edges
        if (transition.getEdges() != null) {
            for (SystemEdgeSelect edge : transition.getEdges()) {
                this.observers[edge.getProcess().getIndex()].visit(edge.getEdge(), delta);
            }
        }
        SystemLocation[] locations = transition.getTarget().getLocations();
        for (int i = 0; i < locations.length; ++i) {
            this.observers[i].visit(locations[i].getLocation(), delta);
        }
    }

    public void setProcessCount(int count) {
        this.observers = new CoverageObserver[count];
    }

    public void setProcessView(int index, ProcessView view) {
        this.observers[index] = view;
        view.registry = this;
    }
}
