/*
 * A Swing action labelled Open that passes each activation to the symbolic simulator's
 * openTraceFile, keeping no state besides that simulator.
 */
package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class LoadTraceAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public LoadTraceAction(SymbolicSimulator simulator) {
        super("Open");
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.simulator.openTraceFile();
    }
}
