package testgen;

import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractListModel;

/**
 * The transitions enabled in the simulator's current state.
 */
public class ChoiceListModel extends AbstractListModel {
    public final ArrayList transitions;

    public ChoiceListModel(ArrayList transitions) {
        this.transitions = transitions;
    }

    @Override
    public int getSize() {
        return this.transitions.size();
    }

    @Override
    public Object getElementAt(int index) {
        return this.transitions.get(index);
    }

    public SymbolicTransition get(int index) {
        return (SymbolicTransition)this.transitions.get(index);
    }

    /**
     * The choice taking the same edges as the transition, so a trace step is found among the
     * choices even though the engine made it as another object.
     */
    public int indexOf(SymbolicTransition transition) {
        if (transition != null) {
            for (int i = 0; i < this.transitions.size(); ++i) {
                if (Arrays.equals(this.get(i).getEdges(), transition.getEdges())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
