/*
 * A Swing action labelled Prev that steps back once, by trace index in the symbolic simulator or
 * through the concrete simulator's stepBackward.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the element before the current one in the trace.
 */
public class PrevAction extends AbstractAction {
    private final Runnable command;

    public PrevAction(SymbolicSimulator sim) {
        super("Prev");
        // Clamped at 0: from index 0 it stays at 0 rather than asking for -1.
        this.command = () -> sim.selectTraceIndex(Math.max(sim.getCurrentTraceIndex() - 1, 0));
    }

    public PrevAction(ConcreteSimulator sim) {
        super("Prev");
        this.command = sim::stepBackward;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.command.run();
    }
}
