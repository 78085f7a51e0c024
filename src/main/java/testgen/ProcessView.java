package testgen;

import javax.swing.JComponent;

// SKELETON: to be completed by the view helper.
public class ProcessView extends JComponent implements CoverageObserver {
    @Override
    public void reset() {
    }
}
