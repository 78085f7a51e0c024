package testgen;

import java.math.BigDecimal;

/**
 * The time up to which the Gantt chart draws the trace.
 */
public class GanttViewModel {
    public BigDecimal currentTime = BigDecimal.ZERO;
    /** Set by GanttPane.setModel. */
    GanttPane pane;

    public void setCurrentTime(BigDecimal time) {
        this.currentTime = time;
        this.pane.refresh();
    }
}
