package testgen;

import javax.swing.AbstractListModel;

/**
 * A trace shown as a list that alternates states and transitions: even indices are states and odd
 * indices the transitions between them.
 */
public abstract class TraceModel extends AbstractListModel {
    public static boolean isStateIndex(int index) {
        return index >= 0 && index % 2 == 0;
    }

    public static boolean isTransitionIndex(int index) {
        return index >= 0 && index % 2 == 1;
    }
}
