package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// SKELETON: to be completed by the symbolic helper.
public class LastAction extends AbstractAction {
    public LastAction(SymbolicSimulator simulator) {
    }

    public LastAction(ConcreteSimulator simulator) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
