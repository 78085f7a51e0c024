package testgen;

/**
 * The Gantt chart's zoom, in pixels per time unit.
 */
public class GanttZoom {
    public Double value = 20.0;

    public GanttZoom(GanttViewModel model, GanttPane pane) {
        // Built after both headers, so the pane can show its first model.
        pane.setModel(model);
    }
}
