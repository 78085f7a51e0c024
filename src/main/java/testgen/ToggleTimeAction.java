package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Replays the trace from the selected entry on, or stops the run. */
public class ToggleTimeAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public ToggleTimeAction(ConcreteSimulator sim) {
        super("Play");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.sim.runSimulation(this.sim.simulateTraceRunnable);
    }
}
