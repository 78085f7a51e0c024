package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

/**
 * A choice is a transition, so it shows the way the trace list shows one: its edges.
 */
public class ChoiceRenderer extends TraceCellRenderer {
    public ChoiceRenderer(SymbolicSimulator simulator) {
        super(simulator);
    }
}
