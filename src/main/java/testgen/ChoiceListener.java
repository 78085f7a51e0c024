package testgen;

import java.util.EventListener;

/**
 * Hears the changes of a ChoiceViewModel.
 */
public interface ChoiceListener extends EventListener {
    void onModelChanged();

    void onChoiceChanged(ChoiceViewModel model);

    /** The selected transition changed. */
    void onEdgesChanged();

    void onSelectionCleared();
}
