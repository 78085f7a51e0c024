package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

/**
 * The X key: selects the choice below the selected one.
 */
public class SelectNextAction extends SelectPrevAction {
    public SelectNextAction(SymbolicSimulator simulator) {
        super(simulator, "Down", 1);
    }
}
