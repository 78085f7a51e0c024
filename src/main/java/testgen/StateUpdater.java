package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;

import java.awt.EventQueue;
import java.math.BigDecimal;

/**
 * Asks the engine for the state after a delay and edges (none: the state itself, with its
 * transitions) and hands it to the simulator on the event thread.
 */
public class StateUpdater {
    private final ConcreteSimulator sim;

    public StateUpdater(ConcreteSimulator sim) {
        this.sim = sim;
    }

    public void apply(ConcreteState state, SystemEdgeSelect[] edges, BigDecimal time, BigDecimal delay) {
        TalvitecSystem system = (TalvitecSystem) this.sim.system_repo.get();
        this.sim.inspector.engine.submit(() -> {
            ConcreteSuccessor successor = this.sim.inspector.engine.getConcreteSuccessor(system, state, edges, delay);
            EventQueue.invokeLater(() -> this.sim.applySuccessor(time, edges, successor));
        });
    }
}
