package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches edge coverage of the trace on or off. While it is on, a random run takes only choices
 * that cover a new edge.
 */
public class CoverageAction extends AbstractAction {
    private final SymbolicSimulator simulator;

    public CoverageAction(SymbolicSimulator simulator) {
        super("Coverage");
        this.simulator = simulator;
        this.putValue(SELECTED_KEY, false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SymbolicSimulator sim = this.simulator;
        if (sim.coverage == null) {
            sim.coverage = new Coverage(sim.system_repo);
            // state index 2k gives trace transition k
            for (int i = 0; i < sim.traceModel.getSize(); i += 2) {
                sim.coverage.record(sim.traceModel.getTransition(i));
            }
        } else {
            sim.coverage = null;
        }
        this.putValue(SELECTED_KEY, sim.coverage != null);
        sim.traceModel.coverage = sim.coverage;
    }
}
