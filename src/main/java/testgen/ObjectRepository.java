/*
 * Keeps one value behind the Repository interface; set stores it and then notifies listeners with
 * the old and new values.
 */
package testgen;

import com.talvitec.plugin.Repository;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A repository whose listeners hear each replacement of the value, as a REPLACED property change.
 */
public class ObjectRepository implements Repository {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private Object value;

    @Override
    public Object get() {
        return this.value;
    }

    public void set(Object value) {
        Object old = this.value;
        this.value = value;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // an equal value notifies no one.
        this.support.firePropertyChange(new PropertyChangeEvent(this, ChangeType.REPLACED.name(), old, value));
    }

    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }

    public void addListener(Repository.ChangeType type, PropertyChangeListener listener) {
        // Listeners added for a type hear only events with that name; set only ever sends
        // REPLACED.
        this.support.addPropertyChangeListener(type.name(), listener);
    }
}
