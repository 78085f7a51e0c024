package testgen;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks which of the named items to show.
 */
public class VisibleVariablesDialog {
    /** A modal check box per name: OK writes them into flags and returns true. */
    public static boolean show(Frame owner, String title, String[] names, boolean[] flags) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JCheckBox[] boxes = new JCheckBox[names.length];
        for (int i = 0; i < names.length; ++i) {
            boxes[i] = new JCheckBox(names[i], flags[i]);
            panel.add(boxes[i]);
        }
        if (JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return false;
        }
        for (int i = 0; i < names.length; ++i) {
            flags[i] = boxes[i].isSelected();
        }
        return true;
    }
}
