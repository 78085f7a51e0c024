/*
 * A Swing action labelled Last whose constructor binds one command: select the symbolic trace's
 * final index, its size minus one, or call the concrete simulator's goToLast.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the last state of the trace.
 */
public class LastAction extends AbstractAction {
    private final Runnable command;

    public LastAction(SymbolicSimulator sim) {
        super("Last");
        // An empty trace model gives index -1 here.
        this.command = () -> sim.selectTraceIndex(sim.traceModel.getSize() - 1);
    }

    public LastAction(ConcreteSimulator sim) {
        super("Last");
        this.command = sim::goToLast;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.command.run();
    }
}
