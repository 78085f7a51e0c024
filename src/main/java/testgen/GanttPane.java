package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The Gantt chart: a row per process, its locations as bars over the trace's time up to the
 * model's current time.
 */
public class GanttPane extends JScrollPane {
    static final int ROW = 20;
    /** Room right of the current time, in pixels. */
    static final int MARGIN = 40;
    public GanttHeader ganttHeader;
    public GanttRuler ganttRuler;
    public GanttZoom ganttZoom;
    GanttViewModel model;
    /** Per process its name and bars, built from the trace up to the record in built. */
    private String[] names = new String[0];
    private ArrayList<Bar>[] bars = new ArrayList[0];
    private Object built;

    /** A stay in a location from start until the next bar starts. */
    private record Bar(String location, double start) {
    }

    public GanttPane() {
        this.setViewportView(new JComponent() {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(chartWidth(), names().length * ROW);
            }

            @Override
            protected void paintComponent(Graphics g) {
                paintChart(g);
            }
        });
    }

    public void setModel(GanttViewModel model) {
        this.model = model;
        model.pane = this;
        this.refresh();
    }

    public void clear() {
        this.model.setCurrentTime(BigDecimal.ZERO);
    }

    void setZoom(double zoom) {
        this.ganttZoom.value = zoom;
        this.ganttRuler.setZoom(zoom);
        this.refresh();
    }

    /** Zooms so that the time so far fills the visible width. */
    void fit() {
        double time = this.model.currentTime.doubleValue();
        if (time > 0) {
            this.setZoom(Math.max(1, this.getViewport().getWidth() - MARGIN) / time);
        }
    }

    /** Lays the chart and its headers out again after the time, the zoom or the trace changed. */
    void refresh() {
        this.getViewport().getView().revalidate();
        this.ganttHeader.revalidate();
        this.ganttRuler.revalidate();
        this.repaint();
    }

    int chartWidth() {
        return (int) (this.model.currentTime.doubleValue() * this.ganttZoom.value) + MARGIN;
    }

    String[] names() {
        ConcreteSimulator simulator = (ConcreteSimulator) SwingUtilities.getAncestorOfClass(ConcreteSimulator.class, this);
        List records = simulator.traceModel.records;
        Object last = records.isEmpty() ? null : records.get(records.size() - 1);
        // The flag is raised before the engine answers, and not for a loaded trace: so check both.
        if (simulator.ganttATransitionWasFired || last != this.built) {
            simulator.ganttATransitionWasFired = false;
            this.built = last;
            SystemLocation[] first = last == null ? new SystemLocation[0] : ((ConcreteTransitionRecord) records.get(0)).getTarget().getLocations();
            this.names = new String[first.length];
            this.bars = new ArrayList[first.length];
            for (int p = 0; p < first.length; ++p) {
                this.names[p] = first[p].getProcessName();
                this.bars[p] = new ArrayList();
                for (Object record : records) {
                    ConcreteState state = ((ConcreteTransitionRecord) record).getTarget();
                    String location = state.getLocations()[p].getLocation().getName();
                    // A step that leaves the process where it is extends its bar.
                    if (this.bars[p].isEmpty() || !this.bars[p].get(this.bars[p].size() - 1).location.equals(location)) {
                        this.bars[p].add(new Bar(location, state.getTime().doubleValue()));
                    }
                }
            }
        }
        return this.names;
    }

    private void paintChart(Graphics g) {
        double zoom = this.ganttZoom.value;
        double now = this.model.currentTime.doubleValue();
        int rows = this.names().length;
        // Only what lies inside the clip is drawn: text far outside it would wrap into view.
        Rectangle clip = g.getClipBounds();
        for (int p = 0; p < rows; ++p) {
            ArrayList<Bar> row = this.bars[p];
            for (int i = 0; i < row.size() && row.get(i).start <= now; ++i) {
                Bar bar = row.get(i);
                int x = (int) (bar.start * zoom);
                int width = (int) (Math.min(now, i + 1 < row.size() ? row.get(i + 1).start : now) * zoom) - x;
                if (x > clip.x + clip.width || x + width < clip.x) {
                    continue;
                }
                // The cell clips the label to its bar.
                Graphics cell = g.create(x, p * ROW + 2, width + 1, ROW - 3);
                cell.setColor(Color.getHSBColor((bar.location.hashCode() & 255) / 255f, 0.25f, 1f));
                cell.fillRect(0, 0, width, ROW - 4);
                cell.setColor(Color.DARK_GRAY);
                cell.drawRect(0, 0, width, ROW - 4);
                if (x + 3 + cell.getFontMetrics().stringWidth(bar.location) > clip.x) {
                    cell.drawString(bar.location, 3, ROW - 8);
                }
                cell.dispose();
            }
        }
        g.setColor(Color.RED);
        g.drawLine((int) (now * zoom), 0, (int) (now * zoom), rows * ROW);
    }
}
