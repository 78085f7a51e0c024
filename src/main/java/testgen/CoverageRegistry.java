package testgen;

import com.talvitec.model.system.AbstractTrace;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.TraceListener;
import com.talvitec.model.system.symbolic.SymbolicTransition;

// SKELETON: to be completed by the view helper.
public class CoverageRegistry implements TraceListener {
    public AbstractTrace trace;
    public CoverageObserver[] observers;
    public int position;
    public boolean active;

    @Override
    public void append(AbstractTransition transition) {
    }

    public void cover(AbstractTransition transition) {
    }

    public void uncover(SymbolicTransition transition) {
    }

    public void setProcessCount(int count) {
    }

    public void setProcessView(int index, ProcessView view) {
    }
}
