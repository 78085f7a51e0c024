/*
 * Swing action labelled Save that, when fired from a button or menu, leaves the whole saving of
 * the trace to the symbolic simulator's saveTraceFile.
 */
package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SaveTraceAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public SaveTraceAction(SymbolicSimulator simulator) {
        super("Save");
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.simulator.saveTraceFile();
    }
}
