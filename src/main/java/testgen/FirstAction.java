/*
 * A Swing action labelled First; each constructor binds one command, index 0 of the symbolic trace
 * or the concrete simulator's goToFirst, and every activation runs it.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the first state of the trace.
 */
public class FirstAction extends AbstractAction {
    /**
     * Bound once by whichever constructor was used.
     */
    private final Runnable command;

    public FirstAction(SymbolicSimulator sim) {
        super("First");
        this.command = () -> sim.selectTraceIndex(0);
    }

    public FirstAction(ConcreteSimulator sim) {
        super("First");
        this.command = sim::goToFirst;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.command.run();
    }
}
