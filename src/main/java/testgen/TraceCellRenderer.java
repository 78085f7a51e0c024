package testgen;

import com.talvitec.model.system.AbstractState;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.concrete.ConcreteState;

import java.awt.Component;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a state as its locations (and a concrete state's time), a transition as its edges.
 */
public class TraceCellRenderer extends DefaultListCellRenderer {
    public TraceCellRenderer(SimulatorPanel simulator) {
        // An empty label has no height; the simulators size their rows from this one.
        this.setText(" ");
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, text(value), index, isSelected, cellHasFocus);
    }

    private static Object text(Object value) {
        if (value instanceof ConcreteState state) {
            return "(" + join(state.getLocations()) + ") @ " + state.getTime();
        }
        if (value instanceof AbstractState state) {
            return "(" + join(state.getLocations()) + ")";
        }
        if (value instanceof AbstractTransition transition) {
            return transition.getEdges() == null ? "" : join(transition.getEdges());
        }
        return value;
    }

    static String join(Object[] items) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(", "));
    }
}
