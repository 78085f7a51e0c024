package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer tick of a random run: asks the next update pass for a random step.
 */
public class RandomStepListener implements ActionListener {
    private final SymbolicSimulator simulator;

    public RandomStepListener(SymbolicSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.simulator.doRandomStep = true;
        this.simulator.scheduleUpdate();
    }
}
