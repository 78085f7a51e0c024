package com.talvitec.gui.yggdrasil;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import testgen.CaseResult;
import testgen.QueryListener;
import testgen.QueryOwner;
import testgen.ResultSink;
import testgen.TestCaseBuilder;

/**
 * The test-case tab: finds traces by query, by depth search or edge by edge, lists them with the
 * coverage they reach, and saves their test code.
 */
public class Yggdrasil extends JPanel implements QueryOwner {
    public final TestCaseBuilder builder;
    public final ResultList resultModel = new ResultList();
    public final JSpinner depth = new JSpinner(new SpinnerNumberModel(10, 1, 100000, 1));
    public final AbstractAction runQueriesAction = SystemInspector.action("Run Queries", this::runQueries);
    public final AbstractAction depthSearchAction = SystemInspector.action("Depth Search", this::depthSearch);
    public final AbstractAction singleStepAction = SystemInspector.action("Single Step", this::singleStep);
    public final AbstractAction saveAction = SystemInspector.action("Save...", this::save);
    public final AbstractAction resetCoverageAction = SystemInspector.action("Reset Coverage", this::resetCoverage);
    private final AbstractAction[] actions = {this.runQueriesAction, this.depthSearchAction, this.singleStepAction, this.saveAction, this.resetCoverageAction};
    private final JLabel coverageLabel = new JLabel();
    private final SystemInspector inspector;
    /** The results of the run being reported, by the query they are listed under. */
    private final HashMap reported = new HashMap();

    public Yggdrasil(SystemInspector inspector) {
        super(new BorderLayout());
        this.inspector = inspector;
        this.builder = new TestCaseBuilder(inspector, this, inspector.registry);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(new JButton(this.runQueriesAction));
        buttons.add(new JButton(this.depthSearchAction));
        buttons.add(this.depth);
        buttons.add(new JButton(this.singleStepAction));
        buttons.add(new JButton(this.saveAction));
        buttons.add(new JButton(this.resetCoverageAction));
        this.add(buttons, BorderLayout.NORTH);
        this.add(new JScrollPane(new JList(this.resultModel)), BorderLayout.CENTER);
        this.add(this.coverageLabel, BorderLayout.SOUTH);
        inspector.registry.repository().addListener(event -> this.refresh());
        this.refresh();
    }

    /** Simulations disable the tab while they run. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.refresh();
    }

    private TalvitecSystem system() {
        return (TalvitecSystem) this.inspector.registry.repository().get();
    }

    // The builder needs a system for every action, and so does the coverage count.
    private void refresh() {
        boolean on = this.isEnabled() && this.system() != null;
        for (AbstractAction action : this.actions) {
            action.setEnabled(on);
        }
        this.depth.setEnabled(on);
        this.coverageLabel.setText("Total coverage: " + (this.system() == null ? "-" : this.builder.coverage));
    }

    private void runQueries() {
        ArrayList queries = new ArrayList(this.inspector.document.getQueries());
        this.report(queries, this.builder.runQueries(queries, ""));
    }

    private void depthSearch() {
        ArrayList found = this.builder.runDepthSearch((Integer) this.depth.getValue(), "order=random");
        this.report(labels("Depth search", found.size()), found);
    }

    private void singleStep() {
        TalvitecSystem system = this.system();
        ArrayList edges = new ArrayList();
        for (int i = 0; i < system.getNoOfProcesses(); ++i) {
            edges.addAll(system.getProcess(i).getEdges());
        }
        ArrayList found = this.builder.coverEdges(edges, "");
        this.report(labels("Single step", found.size()), found);
    }

    private void save() {
        JFileChooser chooser = new JFileChooser(Main.getWorkingDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                this.builder.writeCases(chooser.getSelectedFile(), this.resultModel.results);
            } catch (RuntimeException e) {
                // writeCases names the file it could not write
                Main.infoError.show(e.getMessage());
            }
        }
    }

    private void resetCoverage() {
        this.builder.resetCoverage();
        this.refresh();
    }

    /**
     * The builder makes its own queries for depth search and single steps and does not hand them
     * back, so those results are listed under numbered names.
     */
    private static ArrayList labels(String name, int count) {
        ArrayList queries = new ArrayList();
        for (int i = 1; i <= count; ++i) {
            queries.add(new Query("", name + " " + i));
        }
        return queries;
    }

    private void report(ArrayList queries, ArrayList found) {
        QueryListener listener = QueryListener.adapter(this, this.resultModel);
        this.reported.clear();
        for (int i = 0; i < found.size(); ++i) {
            this.reported.put(queries.get(i), found.get(i));
            listener.onResult((Query) queries.get(i), i);
        }
        listener.onDone();
        this.refresh();
    }

    @Override
    public void handleResult(Query query, ResultSink sink) {
        sink.addResult(query, (CaseResult) this.reported.get(query));
    }

    /**
     * The result list: a line per case, and all cases so far, in order, for Save.
     */
    public static final class ResultList extends DefaultListModel implements ResultSink {
        public final ArrayList results = new ArrayList();

        @Override
        public void addResult(Query query, CaseResult result) {
            this.results.add(result);
            this.addElement(query + ": " + (result.hasError ? result.error : result.trace.toString()));
        }
    }
}
