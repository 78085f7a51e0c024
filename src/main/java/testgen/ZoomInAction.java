package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Doubles the Gantt chart's zoom. */
public class ZoomInAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public ZoomInAction(ConcreteSimulator sim) {
        super("Zoom In");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.sim.ganttPane.setZoom(2 * this.sim.ganttPane.ganttZoom.value);
    }
}
