package com.talvitec.gui;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A part of a simulator tab, framed and named by its caption.
 */
public class ModePanel extends JPanel {
    public void setCaption(String caption) {
        this.setBorder(BorderFactory.createTitledBorder(caption));
    }
}
