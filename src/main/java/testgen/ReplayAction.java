package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Replays the trace from the current element, or stops the run that is going.
 */
public class ReplayAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public ReplayAction(SymbolicSimulator simulator) {
        super("Replay");
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (this.simulator.caller == null) {
            this.simulator.startReplay();
        } else {
            this.simulator.stopSimulation();
        }
    }
}
