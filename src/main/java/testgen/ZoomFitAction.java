package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Zooms the Gantt chart so the time so far fills its width. */
public class ZoomFitAction extends AbstractAction {
    private final ConcreteSimulator sim;

    public ZoomFitAction(ConcreteSimulator sim) {
        super("Fit");
        this.sim = sim;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.sim.ganttPane.fit();
    }
}
