package testgen;

import java.awt.Frame;

// SKELETON: to be completed by the view helper.
public class VisibleVariablesDialog {
    public static boolean show(Frame owner, String title, String[] names, boolean[] flags) {
        return false;
    }
}
