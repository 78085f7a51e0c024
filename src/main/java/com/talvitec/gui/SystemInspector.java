package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.gui.yggdrasil.Yggdrasil;
import com.talvitec.model.core2.Document;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import testgen.RepositoryProvider;

// SKELETON: to be completed by the app helper.
public class SystemInspector extends JPanel {
    public final Engine engine = new Engine();
    public final RepositoryProvider registry = new RepositoryProvider();
    public final Document document;
    public final JMenuBar menuBar = new JMenuBar();
    public IssuesPanel editor;
    public Yggdrasil verifier;
    public AbstractAction viewProcessesAction;
    public AbstractAction viewVariablesAction;
    public AbstractAction viewFullDBMAction;
    public JCheckBoxMenuItem markVisited;

    public SystemInspector(Document document) {
        this.document = document;
    }

    public void refreshActions() {
    }

    public boolean needsReload() {
        return false;
    }

    public void reloadDocument() {
    }
}
