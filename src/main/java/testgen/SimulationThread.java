package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Runs a simulation step on the event thread every slider value hundredths of a second.
 */
public class SimulationThread implements ChangeListener {
    private final ConcreteSimulator simulator;
    private final Timer timer = new Timer(0, event -> this.runnable.run());
    private Runnable runnable;

    public SimulationThread(ConcreteSimulator simulator) {
        this.simulator = simulator;
    }

    public Runnable getRunnable() {
        return this.runnable;
    }

    /** Stops the current run and starts the given one; null only stops. */
    public void start(Runnable runnable) {
        this.timer.stop();
        this.runnable = runnable;
        if (runnable != null) {
            this.stateChanged(null);
            this.timer.start();
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.timer.setDelay(10 * this.simulator.slider.getValue());
    }
}
