/*
 * Holds the concrete choice state as public fields shared by the views and the simulator, and
 * tells every ChoiceListener of each change through fire(). The selection is kept as an index into
 * transitions, so replacing the transitions resets it to -1 before listeners hear of the new rows.
 */
package testgen;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.Limit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.event.EventListenerList;

/**
 * The current state's transitions, the selected one, the delay before firing it and the latest
 * delay the state allows.
 */
public class ChoiceViewModel {
    public final EventListenerList listeners = new EventListenerList();
    public int selectedIndex = -1;
    public ConcreteTransition[] transitions = new ConcreteTransition[0];
    public BigDecimal delay = BigDecimal.ZERO;
    public Limit invariant = new Limit(null, false);

    public void addListener(ChoiceListener listener) {
        this.listeners.add(ChoiceListener.class, listener);
    }

    private void fire(Consumer<ChoiceListener> call) {
        Arrays.stream(this.listeners.getListeners(ChoiceListener.class)).forEach(call);
    }

    private void select(int index) {
        this.selectedIndex = index;
        this.fire(listener -> {
            listener.onChoiceChanged(this);
            listener.onEdgesChanged();
        });
    }

    /** Forgets the choices and the delay while the engine computes the next state. */
    public void clear() {
        this.transitions = new ConcreteTransition[0];
        this.selectedIndex = -1;
        this.delay = BigDecimal.ZERO;
        this.fire(ChoiceListener::onSelectionCleared);
    }

    /** Selects the transition taking exactly these edges, or none. */
    public void setSelectedEdges(SystemEdgeSelect[] edges) {
        // Scans from the last row down. With no match, or no transitions, the index stops at -1
        // and the selection is cleared; among duplicates the last matching row wins.
        int index = this.transitions.length - 1;
        while (index >= 0 && !Arrays.equals(this.transitions[index].getEdges(), edges)) {
            --index;
        }
        this.select(index);
    }

    public void setDelay(BigDecimal delay) {
        this.delay = delay;
        this.fire(ChoiceListener::onModelChanged);
    }

    public void setInvariant(Limit invariant) {
        this.invariant = invariant;
        this.fire(ChoiceListener::onModelChanged);
    }

    public void setTransitions(ConcreteTransition[] transitions) {
        this.transitions = transitions;
        // Clearing the selection first keeps a stale index from pointing into the new array.
        // Listeners hear onChoiceChanged and onEdgesChanged, then onModelChanged.
        this.select(-1);
        this.fire(ChoiceListener::onModelChanged);
    }
}
