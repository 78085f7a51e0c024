package com.talvitec.model.system;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of transitions; its listener hears of every transition added.
 */
public abstract class AbstractTrace<T extends AbstractTransition> implements Iterable<T> {
    private final ArrayList<T> transitions = new ArrayList<>();
    private TraceListener listener;

    public void setTraceListener(TraceListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return this.transitions.isEmpty();
    }

    public int size() {
        return this.transitions.size();
    }

    public T get(int index) {
        return this.transitions.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return this.transitions.iterator();
    }

    public void add(T transition) {
        this.transitions.add(transition);
        if (this.listener != null) {
            this.listener.append(transition);
        }
    }

    /**
     * Drops every transition from the given position on.
     */
    public void truncate(int size) {
        this.transitions.subList(size, this.transitions.size()).clear();
    }
}
