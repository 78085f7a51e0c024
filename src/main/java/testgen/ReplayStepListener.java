package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer tick of a replay: asks the next update pass to move along the trace.
 */
public class ReplayStepListener implements ActionListener {
    private final SymbolicSimulator simulator;

    public ReplayStepListener(SymbolicSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.simulator.doReplayStep = true;
        this.simulator.scheduleUpdate();
    }
}
