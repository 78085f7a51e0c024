package testgen;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A process of the simulated system, titled with its name. It serves both simulators, as nothing
 * in it depends on which one shows it.
 */
public class ProcessDisplayPanel extends JPanel {
    public ProcessView view = new ProcessView();

    public ProcessDisplayPanel(SimulatorPanel simulator, String name, com.talvitec.model.system.Process translator) {
        super(new BorderLayout());
        this.setBorder(BorderFactory.createTitledBorder(name));
        this.setBackground(SimulatorPanel.PROCESS_FILL_COL);
        this.add(this.view);
    }

    public void setTemplate(Template template) {
        this.view.template = template;
        this.view.revalidate();
        this.view.repaint();
    }

    /** Marks the current location; null marks none. */
    public void setLocation(Location location) {
        this.view.location = location;
        this.view.repaint();
    }

    /** Highlights one edge; null clears the highlight. */
    public void setEdge(Edge edge) {
        this.view.edge = edge;
        this.view.repaint();
    }

    public double getZoom() {
        return this.view.zoom;
    }

    public void setZoom(double zoom) {
        this.view.zoom = zoom;
        this.view.revalidate();
        this.view.repaint();
    }
}
