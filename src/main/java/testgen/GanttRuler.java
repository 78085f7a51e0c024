package testgen;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.math.BigDecimal;

import javax.swing.JComponent;

/**
 * The Gantt chart's column header: a time axis. The model is read from the pane.
 */
public class GanttRuler extends JComponent {
    private final GanttPane pane;
    private double zoom;

    public GanttRuler(GanttViewModel model, GanttPane pane) {
        this.pane = pane;
        pane.setColumnHeaderView(this);
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        this.repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(this.pane.chartWidth(), GanttPane.ROW);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int bottom = this.getHeight() - 1;
        // Only what lies inside the clip is drawn: text far outside it would wrap into view.
        Rectangle clip = g.getClipBounds();
        int end = clip.x + clip.width;
        // Ticks are the least power of ten apart that leaves 50 pixels between them.
        BigDecimal step = BigDecimal.ONE.scaleByPowerOfTen((int) Math.ceil(Math.log10(50 / this.zoom)));
        g.drawLine(clip.x, bottom, end, bottom);
        // The first tick is the last one at or before the clip, whose label reaches into it.
        BigDecimal first = step.multiply(BigDecimal.valueOf((long) (clip.x / this.zoom / step.doubleValue())));
        for (BigDecimal time = first; time.doubleValue() * this.zoom < end; time = time.add(step)) {
            int x = (int) (time.doubleValue() * this.zoom);
            g.drawLine(x, bottom - 5, x, bottom);
            g.drawString(time.toPlainString(), x + 2, bottom - 5);
        }
    }
}
