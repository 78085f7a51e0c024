package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.MouseAdapter;

// SKELETON: to be completed by the concrete helper.
public class ChoiceMouseListener extends MouseAdapter {
    public ChoiceMouseListener(SymbolicSimulator simulator) {
    }

    public ChoiceMouseListener(ConcreteSimulator simulator) {
    }
}
