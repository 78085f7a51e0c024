package com.talvitec.gui;

import javax.swing.JPanel;

// SKELETON: to be completed by the view helper.
public class ModePanel extends JPanel {
    public void setCaption(String caption) {
    }
}
