package com.talvitec.gui;

import java.util.ArrayList;

import javax.swing.JPanel;

// SKELETON: to be completed by the app helper.
public class IssuesPanel extends JPanel {
    public void showIssues(ArrayList problems) {
    }
}
