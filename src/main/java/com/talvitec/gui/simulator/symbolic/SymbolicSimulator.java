/*
 * Runs a step-by-step simulator panel for a symbolic system. The panel shows a trace whose list
 * entries are states or transitions, lists the transitions possible from the selected state, and
 * lets the user extend the trace, replay it or grow it at random. Repository changes, list
 * selections and timers only raise flags and call scheduleUpdate. scheduleUpdate then works
 * through those flags on the event thread in a fixed order: random step, replay step, choice
 * refresh, choice preselection, view, buttons. System and trace changes go through refreshSystem
 * and setTrace, and refreshState catches up on changes that arrived while the panel was hidden. A
 * coverage registry follows the trace, covering transitions as the selection moves forward and
 * uncovering them as it moves back.
 */
package com.talvitec.gui.simulator.symbolic;

import com.talvitec.engine.Parser;
import com.talvitec.engine.ProtocolException;
import com.talvitec.gui.Main;
import com.talvitec.gui.ModePanel;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Location;
import com.talvitec.model.lscsystem.LscProcess;
import com.talvitec.model.system.AbstractTransition;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import com.talvitec.plugin.Repository;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import testgen.CoverageRegistry;
import testgen.ViewLoader;
import testgen.ObjectRepository;
import testgen.CoverageObserver;
import testgen.MscPanel;
import testgen.SpacedFlowLayout;
import testgen.ScenarioDisplayPanel;
import testgen.ProcessDisplayPanel;
import testgen.TraceCellRenderer;
import testgen.SimulatorPanel;
import testgen.TraceModel;
import testgen.ChoiceListModel;
import testgen.Coverage;
import testgen.ViewFullDbmAction;
import testgen.ReplayAction;
import testgen.RandomAction;
import testgen.LoadTraceAction;
import testgen.SaveTraceAction;
import testgen.MarkVisitedAction;
import testgen.CoverageAction;
import testgen.ChoiceMouseListener;
import testgen.SystemQueryTask;
import testgen.SelectPrevAction;
import testgen.SelectNextAction;
import testgen.StepAction;
import testgen.ToggleAction;
import testgen.PrevAction;
import testgen.NextAction;
import testgen.FirstAction;
import testgen.LastAction;
import testgen.ChoiceRenderer;
import testgen.RandomStepListener;
import testgen.ReplayStepListener;
import testgen.ChoiceUpdater;
import testgen.TraceListModel;
import testgen.VisibleVariablesDialog;
import testgen.LscWrapper;
import testgen.TraceFileChooser;

public class SymbolicSimulator
extends SimulatorPanel {
    /**
     * Source of the shown trace; setting a new value in it is how a loaded trace reaches this
     * panel, through the REPLACED listener.
     */
    public final ObjectRepository trace_repo;
    public final TraceListModel traceModel;
    /**
     * Its selected index picks the transition whose source, target and edges doUpdateView draws.
     */
    public JList choiceList;
    private JTextField fileName;
    private JToggleButton randomButton;
    private JToggleButton replayButton;
    private ScenarioDisplayPanel scenarioDisplayPanel;
    private JPanel scenario;
    private JSplitPane bottomSplit;
    private JSplitPane mainSplit;
    /**
     * Timer of the running random or replay mode, null when neither runs; the start methods,
     * stopSimulation and the previous/next buttons all test it.
     */
    public Timer caller;
    private TraceFileChooser traceFile;
    public boolean showFullDBM = false;
    /**
     * One flag per system variable telling the variable tree what to show; refreshSystem
     * reallocates it only when the variable count changes.
     */
    private boolean[] visible;
    public int noOfProcesses;
    /**
     * When null, getScenarioProcess removes the scenario split from the layout.
     */
    private LscWrapper lscProcess;
    /**
     * State at or just before the selected trace entry; choices are recomputed only when this
     * object changes, compared by identity.
     */
    public SymbolicState currentState;
    /**
     * State whose locations and variables are currently drawn; compared by identity so the view is
     * redrawn only on a new state object.
     */
    public SymbolicState visibleState;
    public ChoiceListModel choices;
    private final ChoiceUpdater updater;
    /**
     * When set, pickRandomChoice draws only among choices this coverage reports as uncovered.
     */
    public Coverage coverage = null;
    public final CoverageRegistry covRegistry = new CoverageRegistry();
    /**
     * Raised when the repository replaces the trace and cleared at the end of setTrace; while set,
     * refreshSystem skips its engine query and refreshState reinstalls the trace.
     */
    private boolean traceChanged = false;
    /**
     * Even trace index up to which coverage has been applied; setTrace resets it to 0 and an empty
     * trace sets it to -1.
     */
    public int last_selected_trans = -1;
    public final AbstractAction viewFullDBMAction = new ViewFullDbmAction(this);
    public final AbstractAction selectPrevAction = new SelectPrevAction(this);
    public final AbstractAction selectNextAction = new SelectNextAction(this);
    public final AbstractAction stepAction = new StepAction(this);
    public final AbstractAction toggleAction = new ToggleAction(this);
    public final AbstractAction prevAction = new PrevAction(this);
    public final AbstractAction nextAction = new NextAction(this);
    public final AbstractAction firstAction = new FirstAction(this);
    public final AbstractAction lastAction = new LastAction(this);
    public final AbstractAction replayAction = new ReplayAction(this);
    public final AbstractAction randomAction = new RandomAction(this);
    public final AbstractAction loadTraceAction = new LoadTraceAction(this);
    public final AbstractAction saveTraceAction = new SaveTraceAction(this);
    public final AbstractAction markVisitedAction = new MarkVisitedAction(this);
    public final AbstractAction coverageAction = new CoverageAction(this);
    /**
     * Zoom levels and process visibility saved by onDeactivate and restored by refreshSystem when
     * no initial layout is needed.
     */
    double[] oldZooms = null;
    boolean[] oldVisible = null;
    /**
     * Pending-work flags read by scheduleUpdate; the block that handles each one clears it.
     */
    private boolean doUpdateChoices = false;
    private boolean doSelectChoice = false;
    private boolean doUpdateView = false;
    private boolean doUpdateButtons = false;
    /**
     * Request one random or replay step on the next update pass; each is cleared once its step has
     * been handled.
     */
    public boolean doRandomStep = false;
    public boolean doReplayStep = false;
    /**
     * True from the moment scheduleUpdate queues a pass until that pass ends, so calls in between
     * add no second pass.
     */
    private boolean updating = false;
    /**
     * Set false when the choice updater starts on a new state; random steps and choice
     * preselection wait until it is true again.
     */
    public boolean updated = true;
    /**
     * Sets things up in an order the later steps use: models and the repository listener first,
     * then key bindings, then the view from xml/Simulator.xml whose named parts are looked up and
     * configured, and finally refreshSystem to load the current system.
     */
    public SymbolicSimulator(SystemInspector inspector) {
        super(inspector);
        this.trace_repo = inspector.registry.getTraceRepository();
        this.choices = new ChoiceListModel(new ArrayList());
        this.updater = new ChoiceUpdater(this);
        this.traceModel = new TraceListModel((SymbolicTrace)this.trace_repo.get());
        this.traceModel.coverage = this.coverage;
        // A replaced trace always marks traceChanged, but it is installed at once only when the
        // panel is visible; otherwise the next refreshState call installs it.
        this.trace_repo.addListener(Repository.ChangeType.REPLACED, new PropertyChangeListener(){
            public final void propertyChange(PropertyChangeEvent event) {
                traceChanged = true;
                if (SymbolicSimulator.this.isVisible()) {
                    SymbolicSimulator.this.setTrace((SymbolicTrace)event.getNewValue());
                }
            }
        });
        ActionMap actionMap = this.getActionMap();
        actionMap.put("selectPrev", this.selectPrevAction);
        actionMap.put("selectNext", this.selectNextAction);
        actionMap.put("step", this.stepAction);
        actionMap.put("toggle", this.toggleAction);
        actionMap.put("prev", this.prevAction);
        actionMap.put("next", this.nextAction);
        actionMap.put("first", this.firstAction);
        actionMap.put("last", this.lastAction);
        actionMap.put("replay", this.replayAction);
        actionMap.put("random", this.randomAction);
        // The single-letter keys work whenever the window has focus, not only when this panel
        // does.
        InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke("Z"), "selectPrev");
        inputMap.put(KeyStroke.getKeyStroke("X"), "selectNext");
        inputMap.put(KeyStroke.getKeyStroke("Q"), "prev");
        inputMap.put(KeyStroke.getKeyStroke("A"), "next");
        inputMap.put(KeyStroke.getKeyStroke("P"), "replay");
        inputMap.put(KeyStroke.getKeyStroke("R"), "random");
        inputMap.put(KeyStroke.getKeyStroke("F"), "first");
        inputMap.put(KeyStroke.getKeyStroke("L"), "last");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "step");
        inputMap.put(KeyStroke.getKeyStroke("SPACE"), "toggle");
        ViewLoader viewLoader = new ViewLoader(this);
        viewLoader.insert("xml/Simulator.xml", this);
        JScrollPane scrollPane = (JScrollPane)viewLoader.find("scrollPane");
        scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        scrollPane.getVerticalScrollBar().setUnitIncrement(GRIDMIN);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(GRIDMIN);
        ((ModePanel)viewLoader.find("simControl")).setCaption(LOCALE.getString("s_simulationControl"));
        ((ModePanel)viewLoader.find("innerPanel")).setCaption(LOCALE.getString("s_variables"));
        this.mainArea.setBackground(PROCESS_FILL_COL);
        this.mainArea.setLayout(new SpacedFlowLayout(FlowLayout.LEFT, 5, 5));
        // The labels sit at 60 and 120 because getReplayDelay turns slider value v into 2^(v/10)
        // ms: 60 gives 64 ms (fast) and 120 gives 4096 ms (slow).
        Hashtable hashtable = new Hashtable();
        hashtable.put(60, new JLabel(LOCALE.getString("s_slider_fast"), SwingConstants.RIGHT));
        hashtable.put(120, new JLabel(LOCALE.getString("s_slider_slow"), SwingConstants.LEFT));
        this.slider.setLabelTable(hashtable);
        TraceCellRenderer traceCellRenderer = new TraceCellRenderer(this);
        this.traceList.setCellRenderer(traceCellRenderer);
        // A fixed row height taken from the renderer spares the list from measuring each row.
        this.traceList.setFixedCellHeight(traceCellRenderer.getPreferredSize().height);
        this.traceList.setModel(this.traceModel);
        // The code reads only the lead selection index.
        this.traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.traceList.setFont(this.traceList.getFont().deriveFont(Font.PLAIN));
        this.choiceList.setCellRenderer(new ChoiceRenderer(this));
        this.choiceList.setFont(this.choiceList.getFont().deriveFont(Font.PLAIN));
        this.scenario.setBackground(PROCESS_FILL_COL);
        this.scenario.setLayout(new SpacedFlowLayout(FlowLayout.LEFT, 5, 5));
        // The sequence chart is given the trace list's selection model, so it works on the same
        // selection as the list.
        this.msc = new MscPanel((TalvitecSystem)this.system_repo.get(), this.traceModel, this.traceList.getSelectionModel(), Main.mainOptions.fontScale);
        this.bottomSplit.setRightComponent(this.msc);
        this.msc.setComponentPopupMenu((JPopupMenu)viewLoader.render("xml/MSCPopupMenu.xml"));
        this.traceFile = new TraceFileChooser(this.inspector);
        this.traceFile.addFilter("xtr", "TALVITEC Trace File", true);
        // A new choice changes only what is drawn and which buttons are enabled; the choice list
        // itself is kept.
        this.choiceList.addListSelectionListener(new ListSelectionListener(){
            public final void valueChanged(ListSelectionEvent event) {
                doUpdateView = true;
                doUpdateButtons = true;
                SymbolicSimulator.this.scheduleUpdate();
            }
        });
        this.choiceList.addMouseListener(new ChoiceMouseListener(this));
        // Moving along the trace may change the current state, so every later stage is requested:
        // choices, preselection, view and buttons.
        this.traceList.addListSelectionListener(new ListSelectionListener(){
            public final void valueChanged(ListSelectionEvent event) {
                doSelectChoice = true;
                doUpdateChoices = true;
                doUpdateButtons = true;
                doUpdateView = true;
                SymbolicSimulator.this.scheduleUpdate();
            }
        });
        // Applies a new speed to a running timer at once; with no timer, the value is read when
        // the next one starts.
        this.slider.addChangeListener(new ChangeListener(){
            public final void stateChanged(ChangeEvent event) {
                if (caller != null) {
                    caller.setDelay(getReplayDelay());
                }
            }
        });
        // Loads the current system into the panel; with no system this installs an empty trace.
        this.refreshSystem();
    }

    @Override
    public final TraceModel getTraceModel() {
        return this.traceModel;
    }

    @Override
    public final int getTabPriority() {
        return 200;
    }

    @Override
    public final String getTabName() {
        return LOCALE.getString("s_tabname");
    }

    @Override
    public final String getTabToolTip() {
        return LOCALE.getString("s_tabtooltip");
    }

    @Override
    public final Icon getTabIcon() {
        return null;
    }

    /**
     * Returns the process to show as a scenario and arranges the split panes to match. With no
     * scenario wrapper the chart sits directly in mainSplit. Otherwise it sits on the right of
     * bottomSplit, which then fills mainSplit's right side. The parent check keeps a repeat call
     * from rebuilding a layout already in place.
     */
    private LscProcess getScenarioProcess() {
        if (this.lscProcess == null) {
            this.mainSplit.remove(this.bottomSplit);
            this.mainSplit.setRightComponent(this.msc);
            return null;
        }
        if (this.bottomSplit.getParent() != this.mainSplit) {
            this.mainSplit.remove(this.msc);
            this.bottomSplit.setRightComponent(this.msc);
            this.mainSplit.setRightComponent(this.bottomSplit);
        }
        return this.lscProcess.process;
    }

    /**
     * Installs a trace in the model, the chart and the coverage registry, then selects its last
     * entry and requests a full update pass. A pending system change is applied first, so the
     * trace is shown against the current system.
     */
    private void setTrace(SymbolicTrace trace) {
        if (this.systemHasChanged && this.system_repo != null) {
            this.refreshSystem();
        }
        this.msc.setSystem((TalvitecSystem)this.system_repo.get());
        this.traceModel.setTrace(trace);
        this.last_selected_trans = 0;
        // move the coverage registry over to the new trace
        // The old trace must stop reporting to the registry before the registry is pointed at the
        // new trace.
        if (this.covRegistry.trace != null) {
            this.covRegistry.trace.setTraceListener(null);
        }
        // Observers are reset so that coverage gathered on the previous trace does not carry over.
        if (this.covRegistry.observers != null) {
            CoverageObserver[] observers = this.covRegistry.observers;
            for (int i = 0; i < observers.length; ++i) {
                observers[i].reset();
            }
        }
        this.covRegistry.trace = trace;
        this.covRegistry.position = 0;
        // With coverage active, every transition of a non-empty trace is fed to the registry and
        // the first one is covered; an empty trace adds nothing.
        if (trace != null) {
            trace.setTraceListener(this.covRegistry);
            if (this.covRegistry.active && !trace.isEmpty()) {
                for (Iterator iterator = trace.iterator(); iterator.hasNext();) {
                    this.covRegistry.append((AbstractTransition)iterator.next());
                }
                this.covRegistry.cover(trace.get(0));
            }
        }
        // Covers the first transition whether or not the registry is active, in line with
        // last_selected_trans being set to 0 above.
        if (this.traceModel.getSize() > 0) {
            this.covRegistry.cover(this.traceModel.getTransition(0));
        }
        // Selecting the last entry fires the trace list listener only if the selection actually
        // changes, so the flags below are set explicitly to make sure a pass happens.
        this.selectTraceIndex(this.traceModel.getSize() - 1);
        this.doUpdateChoices = true;
        this.doSelectChoice = true;
        this.doUpdateView = true;
        this.doUpdateButtons = true;
        this.saveTraceAction.setEnabled(this.traceModel.getSize() > 0);
        this.scheduleUpdate();
        // Cleared last, so a refreshSystem called from the start of this method still sees the
        // pending change and skips its engine query.
        this.traceChanged = false;
    }

    @Override
    public final void chooseVisibleVariables() {
        if (this.system_repo.get() == null) {
            return;
        }
        String[] variableNames = new String[((TalvitecSystem)this.system_repo.get()).getNoOfVariables()];
        for (int i = 0; i < variableNames.length; ++i) {
            variableNames[i] = ((TalvitecSystem)this.system_repo.get()).getVariableName(i);
        }
        if (VisibleVariablesDialog.show((Frame)this.getTopLevelAncestor(), LOCALE.getString("s_visibleVariables"), variableNames, this.visible)) {
            this.variableTree.setSystem((TalvitecSystem)this.system_repo.get(), this.visible);
            this.variableTree.setState(this.visibleState, null, this.showFullDBM, this.visible);
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
        this.scenarioDisplayPanel = null;
        if (this.isVisible()) {
            this.refreshState();
        }
    }

    /**
     * Rebuilds one process panel per process of the current system, along with the variable tree
     * and the scenario panel. It then restores zoom and visibility and asks the engine for fresh
     * data. With no system it installs an empty trace instead and returns.
     */
    private void refreshSystem() {
        // Cleared first so that setTrace, which this method may call, does not call back into
        // refreshSystem.
        this.systemHasChanged = false;
        TalvitecSystem talvitecSystem = (TalvitecSystem)this.system_repo.get();
        this.loadTraceAction.setEnabled(talvitecSystem != null);
        this.markVisitedAction.setEnabled(talvitecSystem != null);
        if (talvitecSystem == null) {
            this.setTrace(new SymbolicTrace());
            return;
        }
        this.noOfProcesses = talvitecSystem.getNoOfProcesses();
        // Panels are indexed like the system's processes; doUpdateView relies on this when it
        // matches locations and edges by process index.
        this.processDisplayPanel = new ProcessDisplayPanel[this.noOfProcesses];
        this.covRegistry.setProcessCount(this.noOfProcesses);
        // The panels of an earlier system go, so only this system's panels are shown.
        this.mainArea.removeAll();
        for (int i = 0; i < this.noOfProcesses; ++i) {
            com.talvitec.model.system.Process process = talvitecSystem.getProcess(i);
            this.processDisplayPanel[i] = new ProcessDisplayPanel(this, process.getName(), process.getTranslator());
            this.mainArea.add(this.processDisplayPanel[i]);
            this.processDisplayPanel[i].setTemplate(process.getTemplate());
            this.covRegistry.setProcessView(i, this.processDisplayPanel[i].view);
        }
        int noOfVariables = talvitecSystem.getNoOfVariables();
        // The array is reused only when the variable count matches, but every flag goes back to
        // true either way, so earlier visibility choices are not kept.
        if (this.visible == null || noOfVariables != this.visible.length) {
            this.visible = new boolean[noOfVariables];
        }
        Arrays.fill(this.visible, true);
        this.variableTree.setSystem(talvitecSystem, this.visible);
        // Also places the chart in the split panes, depending on whether a scenario exists.
        LscProcess lscProcess = this.getScenarioProcess();
        this.scenario.removeAll();
        if (lscProcess != null) {
            this.scenarioDisplayPanel = new ScenarioDisplayPanel(this, lscProcess.getName(), lscProcess.getTranslator());
            this.scenario.add(this.scenarioDisplayPanel);
            this.scenarioDisplayPanel.setTemplate(lscProcess.getTemplate());
        }
        // The first layout uses a zoom of 0.75 times the font scale (0.75 at scale 1.0) and
        // scrolls to the top left. Later rebuilds reuse what onDeactivate saved.
        if (this.needsInitialLayout()) {
            this.setZoom(0.75 * Main.mainOptions.fontScale);
            this.oldZooms = this.getZooms();
            this.mainArea.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        } else {
            if (this.oldZooms != null) {
                this.setZooms(this.oldZooms);
            }
            if (this.oldVisible != null) {
                this.setProcessVisibility(this.oldVisible);
            }
            this.mainArea.revalidate();
        }
        // While a trace replacement is pending, the engine query is skipped and setTrace drives
        // the update instead.
        if (!this.traceChanged) {
            this.requestEngineUpdate();
        }
    }

    /**
     * Hands a query task for the current system to the engine, and returns quietly when there is
     * no system.
     */
    private void requestEngineUpdate() {
        TalvitecSystem talvitecSystem;
        if ((talvitecSystem = (TalvitecSystem)this.system_repo.get()) == null) {
            return;
        }
        this.inspector.engine.submit(new SystemQueryTask(this, talvitecSystem));
    }

    /**
     * Returns null when nothing is selected or the selected index lies past the end of the current
     * choices model.
     */
    public SymbolicTransition getSelectedChoice() {
        int selectedIndex = this.choiceList.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= this.choices.getSize()) {
            return null;
        }
        return this.choices.get(selectedIndex);
    }

    /**
     * Replaces the model rather than editing it; if a choice was selected, clearing the selection
     * fires the choice list listener, which requests a view and button update.
     */
    public void setChoices(ArrayList arrayList) {
        this.choices = new ChoiceListModel(arrayList);
        this.choiceList.clearSelection();
        this.choiceList.setModel(this.choices);
    }

    /**
     * Adds a transition after the selected trace position and selects the new last entry. If the
     * selection is not at the end, the user must confirm overwriting; declining returns false and
     * leaves the trace unchanged. A selected transition entry is first moved back one to its
     * source state, so insertTransition gets that state's index.
     */
    public boolean applyChoice(SymbolicTransition symbolicTransition) {
        int traceIndex;
        if ((traceIndex = this.getCurrentTraceIndex()) >= 0 && !this.traceModel.isLast(traceIndex) && !Main.choiceError.show(LOCALE.getString("s_overwriteWarning"))) {
            return false;
        }
        if (TraceListModel.isTransitionIndex(traceIndex)) {
            --traceIndex;
        }
        this.traceModel.insertTransition(traceIndex, symbolicTransition);
        this.selectTraceIndex(this.traceModel.getSize() - 1);
        return true;
    }

    /**
     * Clamps the lead selection to the last entry. No selection gives -1, and an empty trace gives
     * -1 as well because size - 1 is -1.
     */
    public int getCurrentTraceIndex() {
        return Math.min(this.traceList.getLeadSelectionIndex(), this.traceModel.getSize() - 1);
    }

    public void selectTraceIndex(int index) {
        this.traceList.setSelectedIndex(index);
        this.traceList.ensureIndexIsVisible(index);
        this.traceList.revalidate();
    }

    /**
     * Maps slider value v to 2^(v/10) ms, truncated to an int: v = 75 gives about 181 ms.
     */
    private int getReplayDelay() {
        return (int)Math.pow(2.0, this.slider.getValue() / 10.0);
    }

    /**
     * Picks a random index into choices. Without coverage it draws among choices that have a
     * target state; with coverage it draws among those coverage reports as uncovered. Returns -1
     * when nothing qualifies. Math.random() stays below 1, so with 3 candidates the draw size*r
     * lands on 0, 1 or 2.
     */
    private int pickRandomChoice() {
        ArrayList arrayList;
        if (this.coverage == null) {
            arrayList = new ArrayList();
            for (int i = 0; i < this.choices.getSize(); ++i) {
                if (this.choices.get(i).getTarget() == null) continue;
                arrayList.add(i);
            }
        } else {
            arrayList = this.coverage.uncoveredChoices(this.choices.transitions);
        }
        if (arrayList.isEmpty()) {
            return -1;
        }
        return (Integer)arrayList.get((int)(arrayList.size() * Math.random()));
    }

    /**
     * Lets the user pick a trace file and parses it against the current system. Storing the result
     * in the trace repository fires the REPLACED listener, which installs it. A missing file, a
     * read error and invalid content each show their own message. Saving is then enabled only if
     * the trace model holds entries at that point.
     */
    public void openTraceFile() {
        try {
            this.traceFile.setDirectory(Main.getWorkingDirectory());
            if (this.traceFile.showOpenDialog(LOCALE.getString("s_openTraceFile"))) {
                this.fileName.setText(this.traceFile.getFileName());
                InputStream inputStream = this.traceFile.file == null ? null : new FileInputStream(this.traceFile.file);
                if (inputStream == null) {
                    throw new FileNotFoundException();
                }
                try {
                    Parser parser = new Parser(new BufferedInputStream(inputStream));
                    this.trace_repo.set(parser.parseXTRTrace((TalvitecSystem)this.system_repo.get()));
                }
                finally {
                    // Closes the stream even when parsing throws.
                    inputStream.close();
                }
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            Main.infoError.show(LOCALE.getString("s_fileNotFoundError") + " " + this.traceFile.getFileName());
        }
        catch (IOException iOException) {
            Main.infoError.show(iOException.getMessage());
        }
        catch (ProtocolException protocolException) {
            Main.infoError.show(LOCALE.getString("s_notValidTraceFileError"));
        }
        this.saveTraceAction.setEnabled(this.traceModel.getSize() > 0);
    }

    /**
     * Writes the trace model to a file the user chooses. A cancelled dialog writes nothing, and a
     * null stream is reported as a missing file.
     */
    public void saveTraceFile() {
        try {
            this.traceFile.setDirectory(Main.getWorkingDirectory());
            if (!this.traceFile.showSaveDialog(LOCALE.getString("s_saveTraceFile"), "xtr")) {
                return;
            }
            this.fileName.setText(this.traceFile.getFileName());
            OutputStream outputStream = this.traceFile.openOutputStream();
            if (outputStream == null) {
                throw new FileNotFoundException();
            }
            try {
                this.traceModel.save(outputStream);
            }
            finally {
                outputStream.close();
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            Main.infoError.show(LOCALE.getString("s_fileNotFoundError") + " " + fileNotFoundException.getMessage());
            return;
        }
        catch (IOException iOException) {
            Main.infoError.show(iOException.getMessage());
            return;
        }
    }

    /**
     * Brings actions and content up to date. Actions need a system, and coverage also needs
     * visited marking to be selected. A pending system change is applied before a pending trace
     * change, so the trace is installed against the new system. A pending document change reloads
     * only if the inspector says a reload is needed.
     */
    @Override
    public final void refreshState() {
        this.inspector.refreshActions();
        TalvitecSystem talvitecSystem = (TalvitecSystem)this.system_repo.get();
        this.loadTraceAction.setEnabled(talvitecSystem != null);
        this.saveTraceAction.setEnabled(talvitecSystem != null && this.traceModel.getSize() > 0);
        this.inspector.viewVariablesAction.setEnabled(talvitecSystem != null);
        this.inspector.viewFullDBMAction.setEnabled(talvitecSystem != null);
        this.inspector.viewProcessesAction.setEnabled(talvitecSystem != null);
        this.markVisitedAction.setEnabled(talvitecSystem != null);
        this.inspector.markVisited.setEnabled(talvitecSystem != null);
        this.coverageAction.setEnabled(talvitecSystem != null && this.inspector.markVisited.isSelected());
        if (this.systemHasChanged && talvitecSystem != null) {
            this.refreshSystem();
        }
        if (this.traceChanged) {
            this.setTrace((SymbolicTrace)this.trace_repo.get());
        }
        if (this.documentHasChanged) {
            if (this.inspector.needsReload()) {
                this.inspector.reloadDocument();
            }
            this.documentHasChanged = false;
        }
    }

    @Override
    public final void onDeactivate() {
        // Saves zooms and process visibility for refreshSystem to restore, then disables the
        // actions that belong to this panel.
        this.oldZooms = this.getZooms();
        this.oldVisible = this.getProcessVisibility();
        this.inspector.viewProcessesAction.setEnabled(false);
        this.inspector.viewVariablesAction.setEnabled(false);
        this.inspector.viewFullDBMAction.setEnabled(false);
        this.markVisitedAction.setEnabled(false);
        this.inspector.markVisited.setEnabled(false);
        this.coverageAction.setEnabled(false);
    }

    // Coalesces pending update requests into a single pass on the event thread.
    public void scheduleUpdate() {
        // While a pass is queued or running, further calls just leave their flags set. Flags that
        // listeners raise during the pass for a block not yet reached are handled in the same
        // pass; flags for a block already passed wait for the next call.
        if (this.updating) {
            return;
        }
        this.updating = true;
        EventQueue.invokeLater(() -> {
            // A random step stays requested until the choices of the current state are ready.
            // applyChoice changes the trace selection, whose listener raises the flags that the
            // blocks below then handle. No candidate, or a declined overwrite, ends the run.
            if (this.doRandomStep && this.updated) {
                int choiceIndex;
                if ((choiceIndex = this.pickRandomChoice()) == -1 || !this.applyChoice(this.choices.get(choiceIndex))) {
                    this.stopSimulation();
                }
                this.doRandomStep = false;
            }
            // Advances the replay: from a state entry, or from the second-to-last entry, one index
            // forward; from any other entry two. For example, in a 7-entry trace a non-state entry
            // at index 3 moves to 5. Reaching the last entry stops the timer.
            if (this.doReplayStep) {
                if (!this.traceModel.isLast(this.getCurrentTraceIndex())) {
                    if (TraceListModel.isStateIndex(this.getCurrentTraceIndex()) || this.getCurrentTraceIndex() == this.traceModel.getSize() - 2) {
                        this.selectTraceIndex(this.getCurrentTraceIndex() + 1);
                    } else {
                        this.selectTraceIndex(this.getCurrentTraceIndex() + 2);
                    }
                }
                if (this.traceModel.isLast(this.getCurrentTraceIndex())) {
                    this.stopSimulation();
                }
                this.doReplayStep = false;
            }
            // Finds the state at or just before the selection. Only when it differs from
            // currentState are the choices emptied and the updater started, with updated set false
            // meanwhile. Preselection is requested either way.
            if (this.doUpdateChoices) {
                int traceIndex;
                SymbolicState selectedState;
                if ((traceIndex = this.getCurrentTraceIndex()) >= 0 && traceIndex < this.traceModel.getSize()) {
                    if (TraceListModel.isTransitionIndex(traceIndex)) {
                        --traceIndex;
                    }
                    selectedState = (SymbolicState)this.traceModel.getElementAt(traceIndex);
                } else {
                    selectedState = null;
                }
                if (this.currentState != selectedState) {
                    this.currentState = selectedState;
                    this.setChoices(new ArrayList());
                    if (selectedState != null) {
                        this.updated = false;
                        this.updater.update();
                    } else {
                        this.updated = true;
                    }
                }
                this.doUpdateChoices = false;
                this.doSelectChoice = true;
            }
            // Preselects a choice: at the last entry a random candidate is suggested, at a
            // transition entry the matching choice, and at a state entry the transition recorded
            // right after it. A choice that is not found (-1) clears the selection.
            if (this.doSelectChoice && this.updated) {
                int traceIndex;
                if ((traceIndex = this.getCurrentTraceIndex()) >= 0 && traceIndex < this.traceModel.getSize()) {
                    int choiceIndex;
                    if (this.traceModel.isLast(traceIndex)) {
                        choiceIndex = this.pickRandomChoice();
                    } else if (TraceListModel.isTransitionIndex(traceIndex)) {
                        choiceIndex = this.choices.indexOf(this.traceModel.getTransition(traceIndex));
                    } else {
                        choiceIndex = this.choices.indexOf(this.traceModel.getTransition(traceIndex + 1));
                    }
                    if (choiceIndex >= 0 && choiceIndex < this.choices.getSize()) {
                        this.choiceList.setSelectedIndex(choiceIndex);
                        this.choiceList.ensureIndexIsVisible(choiceIndex);
                        this.choiceList.revalidate();
                    } else {
                        this.choiceList.clearSelection();
                    }
                }
                this.doSelectChoice = false;
                this.doUpdateView = true;
                this.doUpdateButtons = true;
            }
            // With a choice selected, draws its source and target. Otherwise it draws the current
            // state, with a target taken from the transition at the selected trace index: its
            // target at a transition entry, its source otherwise. Index 0 and an empty trace give
            // no target.
            if (this.doUpdateView) {
                int selectedIndex;
                int traceIndex;
                SymbolicState sourceState;
                SymbolicState targetState;
                SymbolicTransition transition = (selectedIndex = this.choiceList.getSelectedIndex()) >= 0 && selectedIndex < this.choices.getSize() ? this.choices.get(selectedIndex) : null;
                if (transition != null) {
                    sourceState = transition.getSource();
                    targetState = transition.getTarget();
                } else {
                    sourceState = this.currentState;
                    if ((traceIndex = this.getCurrentTraceIndex()) > 0 && this.traceModel.getSize() != 0) {
                        SymbolicTransition traceTransition = this.traceModel.getTransition(traceIndex);
                        targetState = TraceListModel.isTransitionIndex(traceIndex) ? traceTransition.getTarget() : traceTransition.getSource();
                    } else {
                        targetState = null;
                    }
                }
                // Process locations and the variable tree are redrawn only when the source state
                // object changes. Without a state, each panel shows no location, and the tree is
                // cleared when there is no system or else reset to the system's variables.
                if (this.visibleState != sourceState) {
                    this.visibleState = sourceState;
                    if (this.visibleState != null) {
                        SystemLocation[] locations = sourceState.getLocations();
                        for (int i = 0; i < this.noOfProcesses; ++i) {
                            this.processDisplayPanel[i].setLocation(locations[i].getLocation());
                        }
                    } else {
                        ProcessDisplayPanel[] panels = this.processDisplayPanel;
                        for (int i = 0; i < panels.length; ++i) {
                            panels[i].setLocation((Location)null);
                        }
                    }
                    if (this.visibleState != null) {
                        this.variableTree.setState(this.visibleState, targetState, this.showFullDBM, this.visible);
                    } else if (this.system_repo.get() == null) {
                        this.variableTree.clear();
                    } else if (this.visible != null) {
                        this.variableTree.setSystem((TalvitecSystem)this.system_repo.get(), this.visible);
                    }
                }
                // clear edge highlights, then mark the edges of the selected choice
                ProcessDisplayPanel[] panels = this.processDisplayPanel;
                for (int i = 0; i < panels.length; ++i) {
                    panels[i].setEdge(null);
                }
                if (transition != null) {
                    SystemEdgeSelect[] systemEdgeSelectArray = transition.getEdges();
                    for (int i = 0; i < systemEdgeSelectArray.length; ++i) {
                        SystemEdgeSelect systemEdgeSelect = systemEdgeSelectArray[i];
                        int processIndex = systemEdgeSelect.getProcess().getIndex();
                        // Skips edges whose process index has no display panel.
                        if (processIndex >= this.processDisplayPanel.length) continue;
                        this.processDisplayPanel[processIndex].setEdge(systemEdgeSelect.getEdge());
                    }
                }
                // The rounding uses (i | 1) - 1: 5 gives 4 and 4 stays 4, while no selection (-1)
                // gives -2.
                if (this.traceModel.getSize() > 0) {
                    // round the selection down to an even trace index
                    int selectedTrans = (this.traceList.getLeadSelectionIndex() | 1) - 1;
                    // Coverage follows the selection in steps of two entries. Moving from 0 to 4
                    // covers the transitions at 2 and 4, and moving back from 4 to 0 uncovers the
                    // same two. Indices past the trace end are skipped.
                    if (selectedTrans > this.last_selected_trans) {
                        for (int i = this.last_selected_trans + 2; i <= selectedTrans; i += 2) {
                            if (i >= this.traceModel.getSize()) continue;
                            this.covRegistry.cover(this.traceModel.getTransition(i));
                        }
                    } else if (selectedTrans < this.last_selected_trans) {
                        for (int i = selectedTrans + 2; i <= this.last_selected_trans; i += 2) {
                            if (i >= this.traceModel.getSize()) continue;
                            this.covRegistry.uncover(this.traceModel.getTransition(i));
                        }
                    }
                    this.last_selected_trans = selectedTrans;
                } else {
                    this.last_selected_trans = -1;
                }
                this.doUpdateView = false;
            }
            if (this.doUpdateButtons) {
                int traceIndex = this.getCurrentTraceIndex();
                int selectedIndex = this.choiceList.getSelectedIndex();
                // Previous and next are disabled while a timer runs, and step needs a selected
                // choice inside the current model.
                this.prevAction.setEnabled(traceIndex > 0 && this.caller == null);
                this.nextAction.setEnabled(traceIndex < this.traceModel.getSize() - 1 && this.caller == null);
                this.stepAction.setEnabled(selectedIndex >= 0 && selectedIndex < this.choices.getSize());
                this.doUpdateButtons = false;
            }
            // Cleared at the very end, so calls made during the pass return early instead of
            // queuing another one.
            this.updating = false;
        });
    }

    /**
     * Starts replay only when no timer runs. It disables loading, saving, manual moves and the
     * verifier, keeps replay enabled and random disabled, and drives steps from a timer at the
     * slider's delay.
     */
    public void startReplay() {
        if (this.caller == null) {
            this.replayAction.setEnabled(true);
            this.randomAction.setEnabled(false);
            this.loadTraceAction.setEnabled(false);
            this.saveTraceAction.setEnabled(false);
            this.prevAction.setEnabled(false);
            this.nextAction.setEnabled(false);
            this.stepAction.setEnabled(false);
            this.inspector.verifier.setEnabled(false);
            this.caller = new Timer(this.getReplayDelay(), new ReplayStepListener(this));
            this.caller.start();
            this.replayButton.setSelected(true);
        }
    }

    public void startRandom() {
        // Mirrors startReplay for random steps: random stays enabled, replay is disabled, and the
        // timer uses RandomStepListener.
        if (this.caller == null) {
            int delay = this.getReplayDelay();
            this.replayAction.setEnabled(false);
            this.randomAction.setEnabled(true);
            this.loadTraceAction.setEnabled(false);
            this.saveTraceAction.setEnabled(false);
            this.prevAction.setEnabled(false);
            this.nextAction.setEnabled(false);
            this.stepAction.setEnabled(false);
            this.inspector.verifier.setEnabled(false);
            this.caller = new Timer(delay, new RandomStepListener(this));
            this.caller.start();
            this.randomButton.setSelected(true);
        }
    }

    /**
     * Does nothing without a running timer. Otherwise it stops and drops the timer, restores the
     * actions the start methods disabled, and unselects both toggle buttons. It then requests a
     * button update, so previous and next follow the trace again.
     */
    public void stopSimulation() {
        if (this.caller != null) {
            this.caller.stop();
            this.caller = null;
            this.stepAction.setEnabled(this.getSelectedChoice() != null);
            this.inspector.verifier.setEnabled(true);
            this.randomAction.setEnabled(true);
            this.replayAction.setEnabled(true);
            this.loadTraceAction.setEnabled(this.system_repo.get() != null);
            this.saveTraceAction.setEnabled(this.traceModel.getSize() > 0);
            this.replayButton.setSelected(false);
            this.randomButton.setSelected(false);
            this.doUpdateButtons = true;
            this.scheduleUpdate();
        }
    }
}
