/*
 * Swing action labelled Step that reads the choice the symbolic simulator has selected and, if
 * there is one, applies it from the current state.
 */
package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Takes the selected choice from the current state.
 */
public class StepAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public StepAction(SymbolicSimulator simulator) {
        super("Step");
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SymbolicTransition choice = this.simulator.getSelectedChoice();
        // With no choice to take, the click does nothing, so applyChoice never gets null.
        if (choice != null) {
            this.simulator.applyChoice(choice);
        }
    }
}
