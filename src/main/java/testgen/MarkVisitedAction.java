package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Follows the View menu's check box, which has already toggled when this runs: marks the visited
 * locations and edges in the process panels.
 */
public class MarkVisitedAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public MarkVisitedAction(SymbolicSimulator simulator) {
        super("Mark Visited");
        this.simulator = simulator;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SymbolicSimulator sim = this.simulator;
        sim.covRegistry.active = sim.inspector.markVisited.isSelected();
        sim.coverageAction.setEnabled(sim.covRegistry.active);
        sim.mainArea.repaint();
    }
}
