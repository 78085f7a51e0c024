package testgen;

import javax.swing.DefaultListCellRenderer;

// SKELETON: to be completed by the symbolic helper.
public class TraceCellRenderer extends DefaultListCellRenderer {
    public TraceCellRenderer(SimulatorPanel simulator) {
    }
}
