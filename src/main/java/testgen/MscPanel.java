package testgen;

import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Message sequence chart of a trace: a lifeline per process and a row per element of the trace
 * model, the lead-selected one highlighted. A transition row shows a synchronisation as an arrow
 * from the first edge's process to the other's, a single edge as a mark on its process.
 */
public class MscPanel extends JComponent implements ListDataListener {
    private TalvitecSystem system;
    private final TraceModel model;
    private final ListSelectionModel selection;

    public MscPanel(TalvitecSystem system, TraceModel model, ListSelectionModel selection, double fontScale) {
        this.system = system;
        this.model = model;
        this.selection = selection;
        Font font = UIManager.getFont("Label.font");
        this.setFont(font.deriveFont((float) (font.getSize2D() * fontScale)));
        model.addListDataListener(this);
        selection.addListSelectionListener(event -> this.repaint());
    }

    /** A null system draws nothing. */
    public void setSystem(TalvitecSystem system) {
        this.system = system;
        this.contentsChanged(null);
    }

    private int rowHeight() {
        return this.getFontMetrics(this.getFont()).getHeight() + 6;
    }

    @Override
    public Dimension getPreferredSize() {
        int row = this.rowHeight();
        return this.system == null ? new Dimension() : new Dimension(6 * row * this.system.getNoOfProcesses(), row * (this.model.getSize() + 1));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.system == null) {
            return;
        }
        FontMetrics metrics = g.getFontMetrics();
        int row = this.rowHeight();
        int column = 6 * row;
        int lead = this.selection.getLeadSelectionIndex();
        // The chart need not be in a scroll pane: rows move up to keep the selected one in view.
        int shift = Math.max(0, (lead + 2) * row - this.getHeight());
        g.setColor(new Color(200, 220, 255));
        g.fillRect(0, (lead + 1) * row - shift, lead < 0 ? 0 : this.getWidth(), row);
        for (int p = 0; p < this.system.getNoOfProcesses(); ++p) {
            String name = this.system.getProcess(p).getName();
            g.setColor(Color.GRAY);
            g.drawLine(p * column + column / 2, row, p * column + column / 2, this.getHeight());
            g.setColor(Color.BLACK);
            g.drawString(name, p * column + (column - metrics.stringWidth(name)) / 2, row - 6);
        }
        g.clipRect(0, row, this.getWidth(), this.getHeight());
        for (int i = shift / row; i < this.model.getSize(); ++i) {
            int middle = (i + 1) * row + row / 2 - shift;
            Object element = this.model.getElementAt(i);
            SystemEdgeSelect[] edges = element instanceof AbstractTransition ? ((AbstractTransition) element).getEdges() : null;
            // the first transition of a trace has no edges
            if (edges != null && edges.length > 0) {
                int from = edges[0].getProcess().getIndex() * column + column / 2;
                int left = from;
                g.fillOval(from - 3, middle - 3, 6, 6);
                for (int k = 1; k < edges.length; ++k) {
                    int to = edges[k].getProcess().getIndex() * column + column / 2;
                    int back = to > from ? -7 : 7;
                    g.drawLine(from, middle, to, middle);
                    g.fillPolygon(new int[] {to, to + back, to + back}, new int[] {middle, middle - 4, middle + 4}, 3);
                    left = Math.min(left, to);
                }
                // a synchronisation is named by its channel, a single edge by itself
                String sync = edges[0].getEdge().getPropertyValue("synchronisation").toString().replaceAll("[!?]", "").trim();
                g.drawString(sync.isEmpty() ? edges[0].toString() : sync, left + 6, middle - 3);
            }
        }
    }

    @Override
    public void intervalAdded(ListDataEvent event) {
        this.contentsChanged(event);
    }

    @Override
    public void intervalRemoved(ListDataEvent event) {
        this.contentsChanged(event);
    }

    @Override
    public void contentsChanged(ListDataEvent event) {
        this.revalidate();
        this.repaint();
    }
}
