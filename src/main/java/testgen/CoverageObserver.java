package testgen;

// SKELETON: to be completed by the view helper.
public interface CoverageObserver {
    void reset();
}
