package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

/**
 * The SPACE key: the Replay button's toggle, which also stops a random run.
 */
public class ToggleAction extends ReplayAction {
    public ToggleAction(SymbolicSimulator simulator) {
        super(simulator);
        this.putValue(NAME, "Toggle");
    }
}
