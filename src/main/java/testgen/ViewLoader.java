package testgen;

import java.awt.Container;

// SKELETON: to be completed by the view helper.
public class ViewLoader {
    public ViewLoader(SimulatorPanel panel) {
    }

    public void insert(String resource, Container parent) {
    }

    public Object find(String name) {
        return null;
    }

    public Object render(String resource) {
        return null;
    }
}
