/*
 * Row header of the Gantt scroll pane: it registers itself with the pane and draws each name from
 * the pane's names() in its own row.
 */
package testgen;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The Gantt chart's row header: the process names. The model is read from the pane.
 */
public class GanttHeader extends JComponent {
    private final GanttPane pane;

    public GanttHeader(GanttViewModel model, GanttPane pane) {
        this.pane = pane;
        pane.setRowHeaderView(this);
    }

    @Override
    public Dimension getPreferredSize() {
        String[] names = this.pane.names();
        int width = 0;
        for (String name : names) {
            width = Math.max(width, this.getFontMetrics(this.getFont()).stringWidth(name));
        }
        // The widest name plus a 4-pixel inset on each side; ROW pixels per process, matching the
        // chart's rows.
        return new Dimension(width + 8, names.length * GanttPane.ROW);
    }

    @Override
    protected void paintComponent(Graphics g) {
        String[] names = this.pane.names();
        for (int i = 0; i < names.length; ++i) {
            // The baseline sits 6 pixels above the row's bottom, so with ROW 20, row 1 draws at y
            // 34.
            g.drawString(names[i], 4, i * GanttPane.ROW + GanttPane.ROW - 6);
        }
    }
}
