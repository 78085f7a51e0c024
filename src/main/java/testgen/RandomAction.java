package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starts a random run, or stops the run that is going.
 */
public class RandomAction extends AbstractAction {
    private final Runnable command;

    public RandomAction(SymbolicSimulator sim) {
        super("Random");
        this.command = () -> {
            if (sim.caller == null) {
                sim.startRandom();
            } else {
                sim.stopSimulation();
            }
        };
    }

    public RandomAction(ConcreteSimulator sim) {
        super("Random");
        // runSimulation toggles the run and sets this action's selected state.
        this.command = () -> sim.runSimulation(sim.simulateRandomRunnable);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.command.run();
    }
}
