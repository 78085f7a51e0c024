package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

/**
 * A tick of a random run fires the drawn choice; none is selected while the engine works.
 */
public class RandomRunnable implements Runnable {
    private final ConcreteSimulator simulator;

    public RandomRunnable(ConcreteSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void run() {
        if (this.simulator.choiceViewModel.selectedIndex >= 0) {
            this.simulator.fireSelectedTransition();
        }
    }
}
