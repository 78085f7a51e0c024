package testgen;

import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import javax.swing.JPanel;

// SKELETON: to be completed by the view helper.
public class ProcessDisplayPanel extends JPanel {
    public ProcessView view;

    public ProcessDisplayPanel(SimulatorPanel simulator, String name, com.talvitec.model.system.Process translator) {
    }

    public void setTemplate(Template template) {
    }

    public void setLocation(Location location) {
    }

    public void setEdge(Edge edge) {
    }

    public double getZoom() {
        return 1.0;
    }

    public void setZoom(double zoom) {
    }
}
