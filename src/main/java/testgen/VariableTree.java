package testgen;

import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.symbolic.SymbolicState;

import javax.swing.JTree;

// SKELETON: to be completed by the view helper.
public class VariableTree extends JTree {
    public void setSystem(TalvitecSystem system, boolean[] visible) {
    }

    public void setState(SymbolicState state, SymbolicState other, boolean fullDBM, boolean[] visible) {
    }

    public void showState(ConcreteState state, ConcreteState other, boolean[] visible) {
    }

    public void clear() {
    }
}
