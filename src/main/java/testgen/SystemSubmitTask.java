package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteSuccessor;

import java.awt.EventQueue;

/**
 * Starts the concrete simulator's trace at the initial state of a new system.
 */
public class SystemSubmitTask implements Runnable {
    private final ConcreteSimulator simulator;
    private final TalvitecSystem system;

    public SystemSubmitTask(ConcreteSimulator simulator, TalvitecSystem system) {
        this.simulator = simulator;
        this.system = system;
    }

    @Override
    public void run() {
        ConcreteSuccessor successor = this.simulator.inspector.engine.getConcreteInitial(this.system);
        EventQueue.invokeLater(() -> {
            // A system replaced meanwhile has a task of its own.
            if (this.simulator.system_repo.get() == this.system) {
                this.simulator.updated = true;
                this.simulator.traceModel.setInitialState(successor.getState());
            }
        });
    }
}
