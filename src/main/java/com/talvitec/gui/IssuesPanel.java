package com.talvitec.gui;

import com.talvitec.engine.Problem;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The issues tab: one row per problem found in the model.
 */
public class IssuesPanel extends JPanel {
    public final DefaultTableModel issues = new DefaultTableModel(new Object[] {"Type", "Message", "XPath"}, 0);

    public IssuesPanel() {
        super(new BorderLayout());
        JTable table = new JTable(this.issues);
        // read only: the list is only replaced as a whole
        table.setDefaultEditor(Object.class, null);
        this.add(new JScrollPane(table));
    }

    public void showIssues(ArrayList problems) {
        this.issues.setRowCount(0);
        for (Object item : problems) {
            Problem problem = (Problem) item;
            this.issues.addRow(new Object[] {problem.getType(), problem.getMessage(), problem.getXPath()});
        }
    }
}
