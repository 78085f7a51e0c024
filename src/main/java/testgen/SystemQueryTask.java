package testgen;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.EventQueue;

/**
 * Engine task that starts a new trace at the initial state of a freshly compiled system.
 */
public class SystemQueryTask implements Runnable {
    private final SymbolicSimulator simulator;
    private final TalvitecSystem system;

    public SystemQueryTask(SymbolicSimulator simulator, TalvitecSystem system) {
        this.simulator = simulator;
        this.system = system;
    }

    @Override
    public void run() {
        SymbolicSimulator sim = this.simulator;
        try {
            SymbolicTrace trace = new SymbolicTrace();
            trace.add(new SymbolicTransition(null, null, sim.inspector.engine.getInitialState(this.system)));
            EventQueue.invokeLater(() -> {
                // A trace of a system that was replaced meanwhile is not shown.
                if (sim.system_repo.get() == this.system) {
                    sim.trace_repo.set(trace);
                }
            });
        } catch (CannotEvaluateException exception) {
            EventQueue.invokeLater(() -> sim.showEvaluationError(exception));
        }
    }
}
