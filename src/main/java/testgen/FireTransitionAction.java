/*
 * A Swing action labelled Fire that passes each activation straight to the concrete simulator's
 * fireSelectedTransition, keeping no state besides that simulator.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Fires the selected transition after the chosen delay. */
public class FireTransitionAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public FireTransitionAction(ConcreteSimulator sim) {
        super("Fire");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.sim.fireSelectedTransition();
    }
}
