package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Halves the Gantt chart's zoom. */
public class ZoomOutAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public ZoomOutAction(ConcreteSimulator sim) {
        super("Zoom Out");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.sim.ganttPane.setZoom(this.sim.ganttPane.ganttZoom.value / 2);
    }
}
