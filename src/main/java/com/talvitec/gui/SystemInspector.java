package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.gui.simulator.concrete.ConcreteSimulator;
import com.talvitec.gui.simulator.symbolic.SymbolicSimulator;
import com.talvitec.gui.yggdrasil.Yggdrasil;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import testgen.RepositoryProvider;
import testgen.SimulatorPanel;
import testgen.VisibleVariablesDialog;

/**
 * The content of the main window: the issues tab, the two simulators and the test-case tab, and
 * the View menu that acts on the simulator shown.
 */
public class SystemInspector extends JPanel {
    public final Engine engine = new Engine();
    public final RepositoryProvider registry = new RepositoryProvider();
    public final Document document;
    public final JMenuBar menuBar = new JMenuBar();
    public final IssuesPanel editor;
    public final Yggdrasil verifier;
    public final SymbolicSimulator symbolic;
    public final ConcreteSimulator concrete;
    public final JTabbedPane tabs = new JTabbedPane();
    public final AbstractAction viewProcessesAction = action("Processes...", this::chooseVisibleProcesses);
    public final AbstractAction viewVariablesAction = action("Variables...", () -> this.shownSimulator().chooseVisibleVariables());
    public final AbstractAction viewFullDBMAction;
    public final JCheckBoxMenuItem markVisited;
    /** The document version the system in the repository was compiled from. */
    private int version;
    private Component shown;

    public SystemInspector(Document document) {
        super(new BorderLayout());
        this.document = document;
        this.editor = new IssuesPanel();
        this.registry.repository().set(this.compile());
        this.symbolic = new SymbolicSimulator(this);
        this.concrete = new ConcreteSimulator(this);
        this.verifier = new Yggdrasil(this);
        this.viewFullDBMAction = this.symbolic.viewFullDBMAction;
        this.markVisited = new JCheckBoxMenuItem(this.symbolic.markVisitedAction);
        JMenu view = new JMenu("View");
        view.add(this.viewProcessesAction);
        view.add(this.viewVariablesAction);
        view.add(new JCheckBoxMenuItem(this.viewFullDBMAction));
        view.add(this.markVisited);
        this.menuBar.add(view);
        this.tabs.addTab("Issues", this.editor);
        SimulatorPanel[] simulators = {this.symbolic, this.concrete};
        Arrays.sort(simulators, Comparator.comparingInt(SimulatorPanel::getTabPriority));
        for (SimulatorPanel simulator : simulators) {
            this.tabs.addTab(simulator.getTabName(), simulator.getTabIcon(), simulator, simulator.getTabToolTip());
        }
        this.tabs.addTab("Test Cases", this.verifier);
        this.shown = this.tabs.getSelectedComponent();
        this.tabs.addChangeListener(event -> {
            if (this.shown instanceof SimulatorPanel) {
                ((SimulatorPanel) this.shown).onDeactivate();
            }
            this.shown = this.tabs.getSelectedComponent();
            if (this.shown instanceof SimulatorPanel) {
                ((SimulatorPanel) this.shown).refreshState();
            }
        });
        this.add(this.tabs);
        this.tabs.setSelectedComponent(this.symbolic);
    }

    /** An action of the given name that runs body. */
    public static AbstractAction action(String name, Runnable body) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent event) {
                body.run();
            }
        };
    }

    /** The View actions are only enabled while a simulator is shown, so this is one. */
    private SimulatorPanel shownSimulator() {
        return (SimulatorPanel) this.shown;
    }

    private void chooseVisibleProcesses() {
        SimulatorPanel simulator = this.shownSimulator();
        TalvitecSystem system = (TalvitecSystem) this.registry.repository().get();
        String[] names = new String[system.getNoOfProcesses()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = system.getProcess(i).getName();
        }
        boolean[] flags = simulator.getProcessVisibility();
        VisibleVariablesDialog.show((Frame) this.getTopLevelAncestor(), "Visible Processes", names, flags);
        simulator.setProcessVisibility(flags);
    }

    /** Compiles the document and lists its problems; the system is null when it has errors. */
    private TalvitecSystem compile() {
        this.version = this.document.getVersion();
        ArrayList problems = new ArrayList();
        TalvitecSystem system = this.engine.getSystem(this.document, problems);
        this.editor.showIssues(problems);
        return system;
    }

    /**
     * Called by a simulator when it is shown, before it enables the actions that apply to it.
     */
    public void refreshActions() {
        this.viewProcessesAction.setEnabled(false);
        this.viewVariablesAction.setEnabled(false);
        this.viewFullDBMAction.setEnabled(false);
        this.markVisited.setEnabled(false);
    }

    public boolean needsReload() {
        return this.document.getVersion() != this.version;
    }

    public void reloadDocument() {
        TalvitecSystem system = this.compile();
        this.symbolic.onClose();
        this.concrete.onClose();
        this.registry.repository().set(system);
        if (this.shown instanceof SimulatorPanel) {
            ((SimulatorPanel) this.shown).refreshState();
        }
    }
}
