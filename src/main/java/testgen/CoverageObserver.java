package testgen;

/**
 * Counts the visits of the covered part of a trace to one process's locations and edges.
 */
public interface CoverageObserver {
    void reset();

    /** Adds delta to the visit count of a location or an edge. */
    void visit(Object element, int delta);
}
