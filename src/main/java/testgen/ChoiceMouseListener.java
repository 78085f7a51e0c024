package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.model.system.concrete.ConcreteTransition;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * A double-click takes the choice. On an enabled ChoiceView a press also selects the row and the
 * delay under the pointer.
 */
public class ChoiceMouseListener extends MouseAdapter {
    private final Action step;
    /** Null for the symbolic simulator. */
    private final ConcreteSimulator simulator;

    public ChoiceMouseListener(SymbolicSimulator simulator) {
        this.step = simulator.stepAction;
        this.simulator = null;
    }

    public ChoiceMouseListener(ConcreteSimulator simulator) {
        this.step = simulator.fireTransitionAction;
        this.simulator = simulator;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (this.simulator != null && event.getComponent().isEnabled()) {
            ChoiceView view = (ChoiceView) event.getComponent();
            ConcreteTransition transition = view.transitionAt(event.getY());
            if (transition != null) {
                this.simulator.choiceViewModel.setSelectedEdges(transition.getEdges());
                this.simulator.setDelay(view.delayAt(event.getX(), transition));
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // The press before has selected the choice.
        if (event.getClickCount() == 2 && this.step.isEnabled()) {
            this.step.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
