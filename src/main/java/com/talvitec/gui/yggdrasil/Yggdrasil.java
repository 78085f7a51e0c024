package com.talvitec.gui.yggdrasil;

import com.talvitec.gui.SystemInspector;

import javax.swing.JPanel;

// SKELETON: to be completed by the app helper.
public class Yggdrasil extends JPanel {
    public Yggdrasil(SystemInspector inspector) {
    }
}
