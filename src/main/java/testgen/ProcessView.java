package testgen;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Template;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;

/**
 * Draws a template: locations as circles (the initial one double), edges as arrows with their
 * texts. The current location and the highlighted edge are red; while the coverage registry is
 * active, visited locations and edges are blue.
 */
public class ProcessView extends JComponent implements CoverageObserver {
    private static final int R = 10;
    /** Room around the location centres for names, loops and edge texts. */
    private static final int MARGIN = 50;
    private static final Color VISITED = new Color(90, 140, 230);
    Template template;
    Location location;
    Edge edge;
    double zoom = 1.0;
    /** Set by the registry this view observes; it says whether coverage is shown. */
    CoverageRegistry registry;
    private final HashMap<Object, Integer> counts = new HashMap<>();

    @Override
    public void reset() {
        this.counts.clear();
        this.repaint();
    }

    @Override
    public void visit(Object element, int delta) {
        this.counts.merge(element, delta, Integer::sum);
        this.repaint();
    }

    private Color colour(Object element, Object current, Color plain) {
        return element == current ? Color.RED : this.registry != null && this.registry.active && this.counts.getOrDefault(element, 0) > 0 ? VISITED : plain;
    }

    /** The drawing's box in model units, with each edge's text block. */
    private Rectangle extent() {
        Rectangle box = null;
        for (Location location : this.template.getLocations()) {
            if (box == null) {
                box = new Rectangle(location.getX(), location.getY(), 0, 0);
            }
            box.add(location.getX(), location.getY());
        }
        box = box == null ? new Rectangle() : box;
        box.grow(MARGIN, MARGIN);
        // The texts are measured as paintComponent draws them.
        Graphics2D g = this.zoomed(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
        for (Edge edge : this.template.getEdges()) {
            box.add(textBlock(edge, g.getFontMetrics()));
        }
        g.dispose();
        return box;
    }

    /**
     * A copy of graphics that draws in model units. Fractional metrics keep the texts' sizes in
     * model units the same at every zoom.
     */
    private Graphics2D zoomed(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(this.getFont());
        g.scale(this.zoom, this.zoom);
        return g;
    }

    @Override
    public Dimension getPreferredSize() {
        Rectangle box = this.template == null ? new Rectangle() : this.extent();
        return new Dimension((int) (box.width * this.zoom), (int) (box.height * this.zoom));
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (this.template == null) {
            return;
        }
        Graphics2D g = this.zoomed(graphics);
        Rectangle box = this.extent();
        g.translate(-box.x, -box.y);
        for (Edge edge : this.template.getEdges()) {
            this.drawEdge(g, edge);
        }
        g.setStroke(new BasicStroke(1f));
        for (Location location : this.template.getLocations()) {
            int x = location.getX() - R;
            int y = location.getY() - R;
            g.setColor(this.colour(location, this.location, Color.WHITE));
            g.fillOval(x, y, 2 * R, 2 * R);
            g.setColor(Color.BLACK);
            g.drawOval(x, y, 2 * R, 2 * R);
            if (location == this.template.findInitialLocation()) {
                g.drawOval(x + 3, y + 3, 2 * R - 6, 2 * R - 6);
            }
            g.drawString(location.getName(), x + 2 * R, y - 2);
        }
        g.dispose();
    }

    /**
     * The curve's control points x1, x2 and y and the unit normal nx, ny that the curve bends and
     * the texts move along. An edge bends to the right of its direction, so the two edges between
     * a pair of locations stay apart; a loop goes above its location.
     */
    private static double[] bend(Edge edge) {
        AbstractLocation from = edge.getSource();
        AbstractLocation to = edge.getTarget();
        double length = Math.max(1, Math.hypot(to.getX() - from.getX(), to.getY() - from.getY()));
        double nx = from == to ? 0 : (from.getY() - to.getY()) / length;
        double ny = from == to ? -1 : (to.getX() - from.getX()) / length;
        double x1 = (from.getX() + to.getX()) / 2.0 + nx * 2 * R - (from == to ? 3 * R : 0);
        double x2 = x1 + (from == to ? 6 * R : 0);
        double y = (from.getY() + to.getY()) / 2.0 + ny * (from == to ? 4 : 2) * R;
        return new double[] {x1, x2, y, nx, ny};
    }

    private static List<String> lines(Edge edge) {
        return Stream.of(edge.getName(), edge.getPropertyValue("guard"), edge.getPropertyValue("synchronisation"), edge.getPropertyValue("assignment")).map(text -> text.toString().trim()).filter(text -> !text.isEmpty()).collect(Collectors.toList());
    }

    /** The edge's text block: it sits beside the curve's middle, on its outer side. */
    private static Rectangle2D.Double textBlock(Edge edge, FontMetrics metrics) {
        AbstractLocation from = edge.getSource();
        AbstractLocation to = edge.getTarget();
        double[] bend = bend(edge);
        List<String> lines = lines(edge);
        int width = lines.stream().mapToInt(metrics::stringWidth).max().orElse(0);
        int height = lines.size() * metrics.getHeight();
        double left = (from.getX() + to.getX() + 3 * bend[0] + 3 * bend[1]) / 8 + bend[3] * (width / 2.0 + 4) - width / 2.0;
        double top = (from.getY() + to.getY() + 6 * bend[2]) / 8 + bend[4] * (height / 2.0 + 4) - height / 2.0;
        return new Rectangle2D.Double(left, top, width, height);
    }

    private void drawEdge(Graphics2D g, Edge edge) {
        AbstractLocation from = edge.getSource();
        AbstractLocation to = edge.getTarget();
        double[] bend = bend(edge);
        double x1 = bend[0];
        double x2 = bend[1];
        double y = bend[2];
        // the curve runs between the circles, facing the control points
        double a1 = Math.atan2(y - from.getY(), x1 - from.getX());
        double a2 = Math.atan2(y - to.getY(), x2 - to.getX());
        double ex = to.getX() + R * Math.cos(a2);
        double ey = to.getY() + R * Math.sin(a2);
        g.setColor(this.colour(edge, this.edge, Color.BLACK));
        g.setStroke(new BasicStroke(edge == this.edge ? 2f : 1f));
        g.draw(new CubicCurve2D.Double(from.getX() + R * Math.cos(a1), from.getY() + R * Math.sin(a1), x1, y, x2, y, ex, ey));
        g.fillPolygon(new int[] {(int) ex, (int) (ex + 8 * Math.cos(a2 + 0.4)), (int) (ex + 8 * Math.cos(a2 - 0.4))}, new int[] {(int) ey, (int) (ey + 8 * Math.sin(a2 + 0.4)), (int) (ey + 8 * Math.sin(a2 - 0.4))}, 3);
        FontMetrics metrics = g.getFontMetrics();
        Rectangle2D.Double block = textBlock(edge, metrics);
        double top = block.y + metrics.getAscent();
        for (String line : lines(edge)) {
            g.drawString(line, (float) block.x, (float) top);
            top += metrics.getHeight();
        }
    }
}
