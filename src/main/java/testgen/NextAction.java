package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// SKELETON: to be completed by the symbolic helper.
public class NextAction extends AbstractAction {
    public NextAction(SymbolicSimulator simulator) {
    }

    public NextAction(ConcreteSimulator simulator) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
