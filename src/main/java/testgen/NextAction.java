/*
 * A Swing action labelled Next that steps forward once, by trace index in the symbolic simulator
 * or through the concrete simulator's stepForward.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the element after the current one in the trace.
 */
public class NextAction extends AbstractAction {
    private final Runnable command;

    public NextAction(SymbolicSimulator sim) {
        super("Next");
        // Clamped to the last index: at index 4 of a 5-element trace it stays at 4.
        this.command = () -> sim.selectTraceIndex(Math.min(sim.getCurrentTraceIndex() + 1, sim.traceModel.getSize() - 1));
    }

    public NextAction(ConcreteSimulator sim) {
        super("Next");
        this.command = sim::stepForward;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.command.run();
    }
}
