package testgen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JViewport;

/**
 * A flow layout whose preferred size is that of its wrapped rows, so process panels in a scroll
 * pane flow into rows as wide as the visible area instead of one long row.
 */
public class SpacedFlowLayout extends FlowLayout {
    public SpacedFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        // in a scroll pane the target is never narrower than it prefers: the viewport is the limit
        Container parent = target.getParent();
        int width = (parent instanceof JViewport ? parent : target).getWidth();
        Insets insets = target.getInsets();
        int max = width == 0 ? Integer.MAX_VALUE : width - insets.left - insets.right - 2 * this.getHgap();
        int rowWidth = 0;
        int rowHeight = 0;
        Dimension size = new Dimension();
        for (Component component : target.getComponents()) {
            if (component.isVisible()) {
                Dimension preferred = component.getPreferredSize();
                // the wrapping rule of FlowLayout.layoutContainer
                if (rowWidth > 0 && rowWidth + preferred.width > max) {
                    size.width = Math.max(size.width, rowWidth);
                    size.height += rowHeight + this.getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? this.getHgap() : 0) + preferred.width;
                rowHeight = Math.max(rowHeight, preferred.height);
            }
        }
        return new Dimension(Math.max(size.width, rowWidth) + insets.left + insets.right + 2 * this.getHgap(), size.height + rowHeight + insets.top + insets.bottom + 2 * this.getVgap());
    }
}
