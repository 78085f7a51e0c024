package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// SKELETON: to be completed by the symbolic helper.
public class RandomAction extends AbstractAction {
    public RandomAction(SymbolicSimulator simulator) {
    }

    public RandomAction(ConcreteSimulator simulator) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
