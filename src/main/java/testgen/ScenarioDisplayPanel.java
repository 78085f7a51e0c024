package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.model.system.Process;

/**
 * The panel of the system's scenario process, shown beside the message chart.
 */
public class ScenarioDisplayPanel extends ProcessDisplayPanel {
    public ScenarioDisplayPanel(SymbolicSimulator simulator, String name, Process translator) {
        super(simulator, name, translator);
    }
}
