package testgen;

import java.awt.FlowLayout;

// SKELETON: to be completed by the view helper.
public class SpacedFlowLayout extends FlowLayout {
    public SpacedFlowLayout(int align, int hgap, int vgap) {
    }
}
