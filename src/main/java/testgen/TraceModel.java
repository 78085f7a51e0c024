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

    /** Everything from row `from` on was replaced: the old rows go, the new ones come. */
    protected void fireReplaced(int from, int oldSize) {
        if (oldSize > from) {
            this.fireIntervalRemoved(this, from, oldSize - 1);
        }
        if (this.getSize() > from) {
            this.fireIntervalAdded(this, from, this.getSize() - 1);
        }
    }
}
