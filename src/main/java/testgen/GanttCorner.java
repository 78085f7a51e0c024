package testgen;

import javax.swing.JPanel;

/**
 * Fills the Gantt chart's corner above the process names.
 */
public class GanttCorner extends JPanel {
}
