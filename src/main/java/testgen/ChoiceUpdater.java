package testgen;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.Engine;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.awt.EventQueue;
import java.util.ArrayList;

/**
 * Asks the engine for the choices of the simulator's current state.
 */
public class ChoiceUpdater {
    private final SymbolicSimulator simulator;

    public ChoiceUpdater(SymbolicSimulator simulator) {
        this.simulator = simulator;
    }

    public void update() {
        SymbolicSimulator sim = this.simulator;
        SymbolicState state = sim.currentState;
        TalvitecSystem system = (TalvitecSystem)sim.system_repo.get();
        Engine engine = sim.inspector.engine;
        engine.submit(() -> {
            try {
                ArrayList choices = engine.getTransitions(system, state);
                EventQueue.invokeLater(() -> {
                    // The user may have moved on while the engine worked: stale choices are dropped.
                    if (sim.currentState == state) {
                        sim.setChoices(choices);
                        sim.updated = true;
                        sim.scheduleUpdate();
                    }
                });
            } catch (CannotEvaluateException exception) {
                // A run stops here, as at a deadlock: without choices it has no step to take.
                EventQueue.invokeLater(() -> {
                    sim.showEvaluationError(exception);
                    sim.stopSimulation();
                    sim.doRandomStep = false;
                });
            }
        });
    }
}
