/*
 * Swing action labelled Reset that hands the concrete simulator a delay of BigDecimal.ZERO; what a
 * zero delay then does is up to the simulator.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;

/** Sets the delay back to zero. */
public class ResetDelayAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public ResetDelayAction(ConcreteSimulator sim) {
        super("Reset");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // BigDecimal.ZERO is the shared constant, so no new instance is made per click.
        this.sim.setDelay(BigDecimal.ZERO);
    }
}
