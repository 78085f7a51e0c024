/*
 * Draws each concrete choice as a row of edge text followed by a bar over a shared delay axis,
 * reading everything from a ChoiceViewModel it listens to. The layout is recomputed on every call:
 * left() measures the widest edge text, scale() fits the largest bound, delay or invariant into
 * the remaining width, and x() maps a delay to a pixel. transitionAt and delayAt invert that
 * mapping so a mouse press can pick a row and a delay. Model changes revalidate and repaint; a
 * change of selection only repaints.
 */
package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.Limit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * A row per choice: its edges and its delay window as a bar over the delay axis. A blue line
 * marks the delay, a red one the invariant.
 */
public class ChoiceView extends JComponent implements ChoiceListener {
    /**
     * Gap in pixels before and after the text column and at the axis's right end.
     */
    private static final int PAD = 6;
    /**
     * Axis width in pixels asked for in the preferred size, beyond the text column.
     */
    private static final int AXIS = 120;
    /**
     * Only read here; the constructor registers this view so each model change reaches it.
     */
    private final ChoiceViewModel model;

    public ChoiceView(ChoiceViewModel model) {
        this.model = model;
        model.addListener(this);
        LookAndFeel.installColorsAndFont(this, "List.background", "List.foreground", "List.font");
    }

    private static String text(ConcreteTransition transition) {
        return TraceCellRenderer.join(transition.getEdges());
    }

    private int rowHeight() {
        // Font height plus 4 pixels: the text is drawn 2 pixels below the row top, leaving 2 below
        // as well.
        return this.getFontMetrics(this.getFont()).getHeight() + 4;
    }

    /** Where the delay axis starts: right of the widest edge text. */
    private int left() {
        int width = 0;
        for (ConcreteTransition transition : this.model.transitions) {
            width = Math.max(width, this.getFontMetrics(this.getFont()).stringWidth(text(transition)));
        }
        // One PAD before the text and one after it; with no choices the axis starts at 2 * PAD.
        return width + 2 * PAD;
    }

    /** Pixels per time unit; the axis goes past every bound, the delay and the invariant. */
    private double scale() {
        // Starts from the delay, so with no choices and no invariant bound the axis still reaches
        // the delay.
        BigDecimal max = this.model.delay;
        for (ConcreteTransition transition : this.model.transitions) {
            for (Limit limit : new Limit[] {transition.getStartSelect(), transition.getEndSelect(), this.model.invariant}) {
                if (limit.getValue() != null) {
                    max = max.max(limit.getValue());
                }
            }
        }
        // The largest value is stretched by 1.25 so the furthest mark sits at 80% of the axis, and
        // max(1, ...) keeps the divisor at least 1 when every value is 0. Example: width 400, left
        // 100, largest value 8 gives (400 - 100 - 6) / 10 = 29.4 pixels per unit.
        return (this.getWidth() - this.left() - PAD) / Math.max(1, 1.25 * max.doubleValue());
    }

    private int x(BigDecimal delay) {
        // Truncates to whole pixels.
        return this.left() + (int) (delay.doubleValue() * this.scale());
    }

    /** The transition in the row at y, or null below the last row. */
    public ConcreteTransition transitionAt(int y) {
        // Integer division picks the row: with a row height of 20, y 45 gives row 2.
        int row = y / this.rowHeight();
        return row < this.model.transitions.length ? this.model.transitions[row] : null;
    }

    /** The delay at x, clamped into the window; EPSILON inside a strict bound, as it is no delay. */
    public BigDecimal delayAt(int x, ConcreteTransition transition) {
        Limit start = transition.getStartSelect();
        Limit end = transition.getEndSelect();
        // The inverse of x(): pixels right of the axis start divided by the scale, rounded to
        // three decimals. A point left of the axis gives a negative delay, which the next step
        // lifts to the window's start.
        BigDecimal delay = BigDecimal.valueOf((x - this.left()) / this.scale()).setScale(3, RoundingMode.HALF_UP);
        // A strict start is excluded, so the smallest delay taken is start plus EPSILON.
        delay = delay.max(start.isStrict() ? start.getValue().add(ConcreteSimulator.EPSILON) : start.getValue());
        // A null end is no bound, so the delay is only clamped from below. Example: a window from
        // 2 to 5, both strict, with the pointer at 7.3 gives 5 minus EPSILON.
        if (end.getValue() != null) {
            delay = delay.min(end.isStrict() ? end.getValue().subtract(ConcreteSimulator.EPSILON) : end.getValue());
        }
        return delay;
    }

    @Override
    public Dimension getPreferredSize() {
        // Tall enough for every row plus PAD for the axis line below them.
        return new Dimension(this.left() + AXIS + PAD, this.model.transitions.length * this.rowHeight() + PAD);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int height = this.rowHeight();
        int right = this.getWidth() - PAD;
        ConcreteTransition[] transitions = this.model.transitions;
        int bottom = transitions.length * height;
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        for (int i = 0; i < transitions.length; ++i) {
            int y = i * height;
            // A selectedIndex of -1 matches no row.
            if (i == this.model.selectedIndex) {
                g.setColor(UIManager.getColor("List.selectionBackground"));
                g.fillRect(0, y, this.getWidth(), height);
            }
            // A row is greyed both when the view is disabled and when its window holds no delay.
            boolean active = this.isEnabled() && transitions[i].isSelectable();
            g.setColor(active ? this.getForeground() : Color.GRAY);
            g.drawString(text(transitions[i]), PAD, y + 2 + g.getFontMetrics().getAscent());
            int start = this.x(transitions[i].getStartSelect().getValue());
            BigDecimal end = transitions[i].getEndSelect().getValue();
            g.setColor(active ? new Color(90, 170, 90) : Color.LIGHT_GRAY);
            // A null end runs the bar to the right edge; the width of at least 1 pixel keeps a
            // single-point window visible.
            g.fillRect(start, y + 3, Math.max(1, (end == null ? right : this.x(end)) - start), height - 6);
        }
        g.setColor(this.getForeground());
        g.drawLine(this.left(), bottom + 1, right, bottom + 1);
        // The invariant line is drawn only when the invariant has a bound.
        if (this.model.invariant.getValue() != null) {
            g.setColor(Color.RED);
            g.drawLine(this.x(this.model.invariant.getValue()), 0, this.x(this.model.invariant.getValue()), bottom);
        }
        g.setColor(Color.BLUE);
        // The delay line runs PAD past the axis so it stands out from the invariant line.
        g.drawLine(this.x(this.model.delay), 0, this.x(this.model.delay), bottom + PAD);
    }

    @Override
    public void onModelChanged() {
        this.revalidate();
        this.repaint();
    }

    /**
     * Nothing to do here: select() always follows this call with onEdgesChanged, which repaints.
     */
    @Override
    public void onChoiceChanged(ChoiceViewModel model) {
    }

    @Override
    public void onEdgesChanged() {
        this.repaint();
    }

    @Override
    public void onSelectionCleared() {
        // Clearing empties the rows and changes the size, so it needs the full revalidate and
        // repaint.
        this.onModelChanged();
    }
}
