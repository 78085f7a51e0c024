/*
 * Moves the symbolic simulator's choice-list selection by a fixed step, -1 here unless a subclass
 * passes another step and label through the protected constructor.
 */
package testgen;

import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The Z key: selects the choice above the selected one.
 */
public class SelectPrevAction extends AbstractAction {
    private final SymbolicSimulator simulator;
    private final int step;

    public SelectPrevAction(SymbolicSimulator simulator) {
        this(simulator, "Up", -1);
    }

    protected SelectPrevAction(SymbolicSimulator simulator, String name, int step) {
        super(name);
        this.simulator = simulator;
        this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // No selection reads as -1, so step -1 gives -2 and is ignored, while step +1 gives 0, the
        // first choice.
        int index = this.simulator.choiceList.getSelectedIndex() + this.step;
        if (index >= 0 && index < this.simulator.choices.getSize()) {
            this.simulator.choiceList.setSelectedIndex(index);
            // Scrolls the list so that keyboard moves never leave the selected row off-screen.
            this.simulator.choiceList.ensureIndexIsVisible(index);
        }
    }
}
