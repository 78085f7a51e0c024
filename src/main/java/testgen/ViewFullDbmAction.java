/*
 * Checkbox-style action that flips the symbolic simulator's showFullDBM flag, keeps its own
 * SELECTED_KEY in step so bound toggle buttons show the flag, and redraws the shown state at once.
 */
package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches the variable tree between the plain clock bounds and the full zone.
 */
public class ViewFullDbmAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public ViewFullDbmAction(SymbolicSimulator simulator) {
        super("Full DBM");
        this.simulator = simulator;
        this.putValue(SELECTED_KEY, simulator.showFullDBM);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SymbolicSimulator sim = this.simulator;
        sim.showFullDBM = !sim.showFullDBM;
        this.putValue(SELECTED_KEY, sim.showFullDBM);
        if (sim.visibleState != null) {
            // Passing null as the compared state leaves no value marked red in the redrawn rows.
            sim.variableTree.setState(sim.visibleState, null, sim.showFullDBM, sim.variableTree.visible);
        }
    }
}
