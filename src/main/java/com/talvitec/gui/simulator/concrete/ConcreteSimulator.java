/*
 * Drives an interactive concrete simulation of a timed system in a Swing tab. It shows a trace
 * list of states and transition records, a choice view of enabled transitions with a delay, one
 * panel per process, a variable tree, a message sequence chart and a Gantt chart. Firing hands the
 * current state, chosen edges, time and delay to the StateUpdater, and applySuccessor takes the
 * result, inserts a record and lists the next choices. Selecting a list entry re-applies its state
 * with no edges. Redraws are batched through doUpdate flags into one event-queue pass, and a
 * SimulationThread runs replay or random runs until runSimulation(null) stops them.
 */
package com.talvitec.gui.simulator.concrete;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Location;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import com.talvitec.model.system.concrete.Limit;
import com.talvitec.plugin.Repository;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import testgen.CoverageRegistry;
import testgen.ViewLoader;
import testgen.ObjectRepository;
import testgen.MscPanel;
import testgen.SpacedFlowLayout;
import testgen.ProcessDisplayPanel;
import testgen.TraceCellRenderer;
import testgen.ChoiceListener;
import testgen.ChoiceView;
import testgen.ChoiceViewModel;
import testgen.RandomRunnable;
import testgen.ZoomInAction;
import testgen.ZoomOutAction;
import testgen.ZoomFitAction;
import testgen.SimulatorPanel;
import testgen.TraceModel;
import testgen.GanttHeader;
import testgen.ChoiceMouseListener;
import testgen.SystemSubmitTask;
import testgen.ResetDelayAction;
import testgen.ToggleTimeAction;
import testgen.FireTransitionAction;
import testgen.RandomAction;
import testgen.NextAction;
import testgen.PrevAction;
import testgen.FirstAction;
import testgen.LastAction;
import testgen.SimulationThread;
import testgen.TimeSpinnerModel;
import testgen.StateUpdater;
import testgen.ConcreteTraceModel;
import testgen.GanttCorner;
import testgen.GanttPane;
import testgen.GanttZoom;
import testgen.GanttRuler;
import testgen.GanttViewModel;
import testgen.VisibleVariablesDialog;

public final class ConcreteSimulator extends SimulatorPanel implements ListDataListener, ListSelectionListener, ChoiceListener {
    /**
     * Trace repository from the inspector's registry; onTraceReplaced listens to it for loaded
     * traces.
     */
    private final ObjectRepository trace_repo;

    /**
     * Backs both the trace list and the message sequence chart; this panel listens to its data
     * events to move the selection.
     */
    public ConcreteTraceModel traceModel;

    /**
     * State whose locations and variables are on screen; null when no list entry is selected, as
     * valueChanged sets it so.
     */
    public ConcreteState currentState;
    public final BigDecimal spinnerStepSize = new BigDecimal("0.100000");
    private JSpinner currentTimeSpinner;
    private JSpinner delaySpinner;
    private TimeSpinnerModel currentTimeModel;
    private TimeSpinnerModel delayModel;
    private JScrollPane choicePane;
    private JScrollPane processScrollPane;
    private ChoiceView choiceView;
    public ChoiceViewModel choiceViewModel;
    /**
     * One flag per variable and then per clock, in the order chooseVisibleVariables lists names;
     * null after resetState until rebuildProcessPanels fills it.
     */
    private boolean[] visible;
    public GanttPane ganttPane;
    public GanttViewModel ganttViewModel;
    /**
     * Set true after a transition is fired and whenever refreshState replaces the Gantt model.
     */
    public boolean ganttATransitionWasFired = true;
    /**
     * Each flag names one part of the view that the next scheduleViewUpdate pass redraws and then
     * clears, so many requests cost one redraw.
     */
    private boolean doUpdateLocations = false;
    private boolean doUpdateVariables = false;
    private boolean doUpdateEdges = false;
    private boolean doUpdateActions = false;
    /**
     * Asks valueChanged to load the delay recorded for the newly selected entry instead of keeping
     * the spinner's value.
     */
    private boolean doUpdateDelay = false;
    /**
     * Margin used to step inside strict bounds for random delays: a lower bound strictly above 2
     * gives a lowest delay of 2.001.
     */
    public static BigDecimal EPSILON = new BigDecimal("0.001");
    /**
     * True while a view pass is queued, so further requests only set flags for that pass.
     */
    private boolean updating = false;
    /**
     * Action enabling is held back until a trace has been loaded once; onTraceReplaced sets this.
     */
    public boolean updated = false;
    private final StateUpdater updater;
    /**
     * Runs the automatic runnables and also listens to the speed slider.
     */
    private final SimulationThread simulationThread;
    private final CoverageRegistry covRegistry;

    /**
     * Each tick of a replay moves the selection one entry on; once the last entry is reached the
     * run is stopped instead.
     */
    public final Runnable simulateTraceRunnable = () -> {
        int indexCurrent;

        if ((indexCurrent = getSelectedTraceIndex()) < traceList.getModel().getSize() - 1) { //If we are not at the final state
            ++indexCurrent;
            selectTraceIndex(indexCurrent); //We go further with our trace

            return;
        }

        runSimulation(null);
    };

    public final Runnable simulateRandomRunnable = new RandomRunnable(this);
    public final AbstractAction resetDelayAction = new ResetDelayAction(this);
    public final AbstractAction toggleAutomaticTimeAction = new ToggleTimeAction(this);
    public final AbstractAction fireTransitionAction = new FireTransitionAction(this);
    public final AbstractAction randomAction = new RandomAction(this);
    public final AbstractAction nextAction = new NextAction(this);
    public final AbstractAction prevAction = new PrevAction(this);
    public final AbstractAction firstAction = new FirstAction(this);
    public final AbstractAction lastAction = new LastAction(this);
    public final AbstractAction ganttZoomInAction = new ZoomInAction(this);
    public final AbstractAction ganttZoomOutAction = new ZoomOutAction(this);
    public final AbstractAction ganttZoomFitAction = new ZoomFitAction(this);
    /**
     * After an error from a fired step is shown, the next successor without edges skips its error
     * once.
     */
    private boolean doNotShowErrorNextTime = false;
    /**
     * Zooms and process visibility saved by onDeactivate and restored by the next
     * rebuildProcessPanels.
     */
    double[] oldZooms = null;
    boolean[] oldVisible = null;

    public ConcreteSimulator(final SystemInspector inspector) {
        super(inspector);

        // The trace repository is taken here so the listener at the end of the constructor can be
        // attached to it.
        this.trace_repo = inspector.registry.getTraceRepository();
        this.covRegistry = new CoverageRegistry();
        this.ganttViewModel = new GanttViewModel();
        this.simulationThread = new SimulationThread(this);
        this.updater = new StateUpdater(this);

        // Any earlier model loses this listener before the new one gains it, so events come from
        // one model only.
        final ChoiceViewModel newChoiceViewModel = new ChoiceViewModel();
        if (this.choiceViewModel != null) {
            this.choiceViewModel.listeners.remove(ChoiceListener.class, this);
        }

        this.choiceViewModel = newChoiceViewModel;
        this.choiceViewModel.addListener(this);
        final ConcreteTraceModel newTraceModel = new ConcreteTraceModel();
        if (this.traceModel != null) {
            this.traceModel.removeListDataListener(this);
        }

        this.traceModel = newTraceModel;
        this.traceModel.addListDataListener(this);
        // Bindings use WHEN_IN_FOCUSED_WINDOW, so the letters work anywhere in the window; the key
        // listener on the spinner fields stops them while typing.
        final ActionMap actionMap = this.getActionMap();
        actionMap.put("step", this.fireTransitionAction);
        actionMap.put("prev", this.prevAction);
        actionMap.put("next", this.nextAction);
        actionMap.put("first", this.firstAction);
        actionMap.put("last", this.lastAction);
        actionMap.put("play", this.toggleAutomaticTimeAction);
        actionMap.put("random", this.randomAction);
        final InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke("Q"), "prev");
        inputMap.put(KeyStroke.getKeyStroke("A"), "next");
        inputMap.put(KeyStroke.getKeyStroke("P"), "play");
        inputMap.put(KeyStroke.getKeyStroke("R"), "random");
        inputMap.put(KeyStroke.getKeyStroke("F"), "first");
        inputMap.put(KeyStroke.getKeyStroke("L"), "last");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "step");

        // Must run before the lines below, which use components this class never assigns itself.
        final ViewLoader viewLoader = new ViewLoader(this);
        viewLoader.insert("xml/Simulator2.xml", this);
        // Blit scrolling and a unit increment of GRIDMIN make one wheel step move one grid unit.
        this.processScrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        this.processScrollPane.getVerticalScrollBar().setUnitIncrement(GRIDMIN);
        this.processScrollPane.getHorizontalScrollBar().setUnitIncrement(GRIDMIN);
        this.mainArea.setBackground(PROCESS_FILL_COL);
        this.mainArea.setLayout(new SpacedFlowLayout(FlowLayout.LEFT, 5, 5));

        final Dictionary dictionary = new Hashtable();
        // Label keys 10 and 100 mark the fast and slow ends of the slider.
        dictionary.put(10, new JLabel(LOCALE.getString("s_slider_fast"), SwingConstants.RIGHT));
        dictionary.put(100, new JLabel(LOCALE.getString("s_slider_slow"), SwingConstants.LEFT));
        this.slider.setLabelTable(dictionary);
        final TraceCellRenderer renderer = new TraceCellRenderer(this);
        this.traceList.setCellRenderer(renderer);
        // A fixed height from the renderer lets the list skip measuring every cell.
        this.traceList.setFixedCellHeight(renderer.getPreferredSize().height);
        this.traceList.setModel(this.traceModel);
        // The message sequence chart is given this same selection model below, so a selection in
        // either view shows in both.
        this.traceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.traceList.setFont(this.traceList.getFont().deriveFont(Font.PLAIN));
        this.choiceView = new ChoiceView(this.choiceViewModel);
        this.choiceView.addMouseListener(new ChoiceMouseListener(this));
        this.choicePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        this.choicePane.setViewportView(this.choiceView);
        // Header, ruler and zoom share the Gantt view model; the ruler starts at the zoom
        // control's current value.
        ganttPane.ganttHeader = new GanttHeader(ganttViewModel, ganttPane);
        ganttPane.ganttRuler = new GanttRuler(ganttViewModel, ganttPane);
        ganttPane.ganttZoom = new GanttZoom(ganttViewModel, ganttPane);
        ganttPane.ganttRuler.setZoom(ganttPane.ganttZoom.value.doubleValue());
        ganttPane.setEnabled(true);
        ganttPane.setVisible(true);
        ganttPane.setAutoscrolls(true);
        ganttPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        ganttPane.getViewport().setAutoscrolls(true);
        ganttPane.getVerticalScrollBar().setUnitIncrement(20);
        ganttPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new GanttCorner());

        // The chart gets the current system, the trace model and the list's selection model, so it
        // follows the same trace and selection.
        this.msc = new MscPanel((TalvitecSystem)this.system_repo.get(), this.traceModel, this.traceList.getSelectionModel(), Main.mainOptions.fontScale);
        final JSplitPane splitView = (JSplitPane)viewLoader.find("mainSplit");
        splitView.setRightComponent(this.msc);
        this.msc.setComponentPopupMenu((JPopupMenu)viewLoader.render("xml/MSCPopupMenu.xml"));
        this.delayModel = new TimeSpinnerModel(this, 1);
        this.currentTimeModel = new TimeSpinnerModel(this, 0);
        this.delaySpinner.setModel(this.delayModel);
        this.currentTimeSpinner.setModel(this.currentTimeModel);
        for (final JSpinner spinner : new JSpinner[] {this.delaySpinner, this.currentTimeSpinner}) {
            // A spinner with a model of its own gets a read-only field whose edit format keeps one
            // decimal; typing is let in here, with six decimals shown and committed.
            final NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(6);
            final JFormattedTextField field = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
            field.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(format)));
            field.setEditable(true);
            // A letter typed here is text, not one of the tab's key shortcuts.
            field.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent event) {
                    if (event.getModifiersEx() == 0 && Character.isLetter(event.getKeyChar())) { event.consume(); }
                }
            });
        }
        // All controls start disabled; the first action pass after a trace is loaded enables those
        // that apply.
        this.choiceView.setEnabled(false);
        this.resetDelayAction.setEnabled(false);
        this.toggleAutomaticTimeAction.setEnabled(false);
        this.fireTransitionAction.setEnabled(false);
        this.randomAction.setEnabled(false);
        this.nextAction.setEnabled(false);
        this.prevAction.setEnabled(false);
        this.firstAction.setEnabled(false);
        this.lastAction.setEnabled(false);
        this.delaySpinner.setEnabled(false);
        this.currentTimeSpinner.setEnabled(false);
        // Any change to the system repository resets the tab, and only REPLACED trace events are
        // delivered to onTraceReplaced.
        this.system_repo.addListener(event -> this.onSystemChanged(event));
        this.trace_repo.addListener(Repository.ChangeType.REPLACED, event -> this.onTraceReplaced(event));
        this.traceList.addListSelectionListener(this);
        // The slider's changes go to the simulation thread, which drives automatic runs.
        this.slider.addChangeListener(this.simulationThread);
        this.variableTree.setFont(this.variableTree.getFont().deriveFont(Font.PLAIN));
    }

    @Override
    public final int getTabPriority() { return 300; }

    @Override
    public final String getTabName() { return LOCALE.getString("sc_tabname"); }

    @Override
    public final String getTabToolTip() { return LOCALE.getString("sc_tabtooltip"); }

    @Override
    public final Icon getTabIcon() { return null; }

    /**
     * Does nothing unless the choice index is within the transitions array, and throws when no
     * state is shown. Edges and delay are read into locals before the choice model is cleared. The
     * time is that of the selected state, or of the state before a selected transition entry, with
     * no delay added; the updater gets the delay separately.
     */
    public final void fireSelectedTransition() {
        final int selectedIndex = choiceViewModel.selectedIndex;
        final ConcreteTransition[] transitions = choiceViewModel.transitions;
        if (selectedIndex < 0 || selectedIndex >= transitions.length) { return; }

        SystemEdgeSelect[] edges = transitions[selectedIndex].getEdges();
        BigDecimal delay = choiceViewModel.delay;
        ConcreteState state = currentState;
        if (state == null) { throw new IllegalStateException("Attempt to fire a transition while no state was selected"); }

        final BigDecimal time = getTimeAtOffset(BigDecimal.ZERO);
        choiceViewModel.clear();

        updater.apply(currentState, edges, time, delay);

        ganttATransitionWasFired = true;
    }

    /**
     * Collects, in choice order, the transitions flagged selectable; the list is empty when none
     * are.
     */
    private ArrayList getSelectableTransitions() {
        ConcreteTransition[] choices;

        choices = choiceViewModel.transitions;

        ArrayList selectableChoices = new ArrayList();

        for (int i = 0; i < choices.length; i++) {
            if (choices[i].isSelectable()) {
                selectableChoices.add(choices[i]);
            }
        }

        return selectableChoices;
    }

    /**
     * Picks a selectable transition uniformly, since Math.random is below 1 and the cast floors
     * size times it to 0 up to size minus 1. It marks its edges and sets a random delay inside its
     * time window. Returns false when nothing is selectable or no valid delay was found, and the
     * callers then stop a random run.
     */
    private boolean fireRandomTransition() {
        ArrayList selectableChoices = getSelectableTransitions();

        if (selectableChoices.size() > 0) {
            ConcreteTransition choice = (ConcreteTransition) selectableChoices.get((int) (selectableChoices.size() * Math.random()));

            SystemEdgeSelect[] edges = choice.getEdges();
            choiceViewModel.setSelectedEdges(edges);

            Limit min_limit = choice.getStartSelect();
            BigDecimal min = min_limit.getValue();
            BigDecimal lower = min;

            // A strict lower bound is raised by EPSILON; a non-strict one is used as it is.
            if (min_limit.isStrict()) lower = min.add(EPSILON);

            Limit max_limit = choice.getEndSelect();
            BigDecimal max = max_limit.getValue();
            // A null upper value means the window has no end, which takes the else branch below.
            if (max != null) {
                BigDecimal upper = max;
                if (max_limit.isStrict()) upper = max.subtract(EPSILON);

                BigDecimal delay;

                if (lower.compareTo(upper) <= 0) {
                    // With strict bounds 2 and 3 the range is 2.001 to 2.999; a random factor of
                    // 0.5 gives 2.001 plus 0.499, so 2.500, cut down to six decimals.
                    delay = lower.add((upper.subtract(lower)).multiply(new BigDecimal(Math.random())).setScale(6, BigDecimal.ROUND_DOWN));
                } else { //The EPSILON margins of strict bounds moved past each other, as the interval is that narrow.
                    // With strict bounds 2 and 2.0015, lower 2.001 passes upper 2.0005, so the
                    // middle 2.00075 is taken and then passes the check below.
                    delay = min.add(new BigDecimal("0.5").multiply(max.subtract(min))); //Take the middle of the original interval.
                }

                // The delay must lie inside the original bounds, honouring strictness. Strict
                // bounds 2 and 2 give a middle of 2, which fails here and returns false.
                if (!((min_limit.isStrict() && delay.compareTo(min) <= 0) || (delay.compareTo(min) < 0)) && !((max_limit.isStrict() && delay.compareTo(max) >= 0) || (delay.compareTo(max) > 0))) {
                    setDelay(delay.setScale(6, BigDecimal.ROUND_HALF_UP));
                } else { //A delay outside of the interval is never used.
                    return false;
                }
            } else {
                // For an open window the delay is lower plus 10 divided by one minus a random
                // value in 0 to 1. That is at least 10: a random value of 0 gives lower plus 10,
                // 0.5 gives plus 20 and 0.9 gives plus 100.
                BigDecimal delay = new BigDecimal(Math.random());
                // DECIMAL128 bounds the quotient, since one over one minus a random value usually
                // has no finite decimal form and would make an unbounded divide throw.
                delay = (lower.add(new BigDecimal(10).multiply((BigDecimal.ONE.divide((BigDecimal.ONE.subtract(delay)), MathContext.DECIMAL128)))));
                setDelay(delay.setScale(6, BigDecimal.ROUND_HALF_UP));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * No-op without a selection or at the last entry.
     */
    public final void stepForward() {
        final int selected = getSelectedTraceIndex();
        if (selected < 0 || selected >= traceModel.getSize() - 1) { return; }
        selectTraceIndex(selected + 1);
    }

    /**
     * No-op at the first entry or without a selection.
     */
    public final void stepBackward() {
        final int selected = getSelectedTraceIndex();
        if (selected <= 0 || selected >= traceModel.getSize()) { return; }
        selectTraceIndex(selected - 1);
    }

    /**
     * No-op on an empty trace or with nothing selected.
     */
    public final void goToFirst() {
        if (traceModel.getSize() == 0 || getSelectedTraceIndex() < 0) { return; }
        selectTraceIndex(0);
    }

    /**
     * On an empty trace the selection -1 equals size minus 1, so nothing happens.
     */
    public final void goToLast() {
        if (getSelectedTraceIndex() == traceModel.getSize() - 1) { return; }
        selectTraceIndex(traceModel.getSize() - 1);
    }

    /**
     * Selects the entry that indexAt gives for the target time and sets the delay to the gap after
     * it. For example, with a state at time 5 at that index, a target of 7.5 gives a delay of 2.5.
     * At index 0 or below, the delay is the target itself, counted from zero.
     */
    public final void seekToTime(final BigDecimal newTime) {
        final BigDecimal currentTime = getCurrentTime();
        if (newTime.compareTo(currentTime) == 0) { return; }
        final int prevIndex = this.traceModel.indexAt(newTime);
        this.selectTraceIndex(prevIndex);
        if (prevIndex > 0) {
            final ConcreteState state = (ConcreteState)this.traceModel.getElementAt(prevIndex);
            this.setDelay(newTime.subtract(state.getTime()));
        }
        else {
            this.setDelay(newTime);
        }
        // The selection is made before the delay is set, so valueChanged does not replace it. A
        // later selection, also one made in the list, shows its recorded delay again.
        this.doUpdateDelay = true;
    }

    /**
     * Time of the selected state plus the delay in the choice model.
     */
    public final BigDecimal getCurrentTime() {
        return this.getTimeAtOffset(this.choiceViewModel.delay);
    }

    /**
     * Uses the selected state entry, or for a transition entry the state before it, and adds the
     * offset; with no selection the offset alone is returned.
     */
    private BigDecimal getTimeAtOffset(final BigDecimal offset) {
        int index;
        if ((index = this.getSelectedTraceIndex()) >= 0) {
            if (ConcreteTraceModel.isStateIndex(index)) {
                return ((ConcreteState)this.traceModel.getElementAt(index)).getTime().add(offset);
            }
            else {
                return ((ConcreteState)this.traceModel.getElementAt(index - 1)).getTime().add(offset);
            }
        }
        return offset;
    }

    public final void setDelay(final BigDecimal delay) {
        this.choiceViewModel.setDelay(delay);
    }

    public final BigDecimal getDelay() {
        return this.choiceViewModel.delay;
    }

    /**
     * Receives the updater's result. With edges it records a fired step; with no edges it re-shows
     * a state chosen in the list, as valueChanged passes an empty array. Either way it shows the
     * successor's state and lists its transitions. A random run continues from here or stops when
     * no random step is possible.
     */
    public final void applySuccessor(final BigDecimal time, final SystemEdgeSelect[] edges, final ConcreteSuccessor successor) {
        this.currentState = successor.getState();
        this.choiceViewModel.setInvariant(this.currentState.getInvariant());
        this.doUpdateLocations = true;
        this.scheduleViewUpdate();
        this.scheduleVariableUpdate();
        if (successor.getException() != null) {
            boolean displayException = false;
            // A fired step always reports its error and arms the flag. The following edge-free
            // apply then skips its own report once and clears the flag.
            if (edges.length > 0) {
                displayException = true;
                doNotShowErrorNextTime = true;
            } else {
                displayException = !doNotShowErrorNextTime;
                doNotShowErrorNextTime = false;
            }

            if (displayException) {
                showEvaluationError(successor.getException()); //Inform about exception.
            }
        }
        if (edges.length > 0) {
            final int index = this.getSelectedTraceIndex();
            // The new record goes after the selected state, or after the state before a selected
            // transition entry.
            this.traceModel.insertRecord(ConcreteTraceModel.isStateIndex(index) ? index : (index - 1), new ConcreteTransitionRecord(time, edges, this.currentState));
            this.choiceViewModel.setTransitions(successor.getTransitions());
            if (this.isRandomRunning()) {
                if (!this.fireRandomTransition()) {
                    this.runSimulation(null);
                }
            }
        }
        else {
            this.choiceViewModel.setTransitions(successor.getTransitions());
            final int index = this.getSelectedTraceIndex();
            // When replaying an entry that is not the last, the edges recorded there are marked so
            // the trace's next step shows in the choice view.
            if (this.isRandomRunning() && !this.fireRandomTransition()) {
                this.runSimulation(null);
            }
            else if (index >= 0 && index < this.traceModel.getSize() - 1) {
                this.choiceViewModel.setSelectedEdges(this.traceModel.getRecordAt(index).getEdges());
            }
        }
        // Taken after a fired step has selected its new state, so the chart reaches that state.
        this.ganttViewModel.setCurrentTime(this.getCurrentTime());
        this.scheduleActionUpdate();
    }

    /**
     * Starts the given runnable only when none is running; any other call, including a second
     * start request, stops the run and clears both toggle buttons.
     */
    public void runSimulation(final Runnable simulation) {
        if (this.simulationThread.getRunnable() == null && simulation != null) {
            if (simulation == this.simulateTraceRunnable) {
                this.toggleAutomaticTimeAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
            }
            else if (simulation == this.simulateRandomRunnable) {
                // A random run begins by choosing its first transition and delay here, before the
                // thread takes over.
                this.fireRandomTransition();
                this.randomAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
            }
            this.simulationThread.start(simulation);
        }
        else {
            this.toggleAutomaticTimeAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
            this.randomAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
            this.simulationThread.start(null);
        }
        this.scheduleActionUpdate();
    }

    private boolean isRandomRunning() {
        if (this.simulationThread.getRunnable() == this.simulateRandomRunnable) {
            return true;
        }
        return false;
    }

    /**
     * Empties the choice model, the Gantt pane and the trace, and drops the visibility flags; the
     * view is refreshed now only when the tab is showing.
     */
    @Override
    public final void resetState() {
        super.resetState();
        this.choiceViewModel.clear();
        this.ganttPane.clear();
        this.traceModel.setInitialState(null);
        this.visible = null;
        if (this.isVisible()) {
            this.refreshState();
        }
    }

    /**
     * Clears systemHasChanged even when no system is present. One panel is added per process in
     * process order, so panel i matches process index i, which the location and edge passes rely
     * on.
     */
    private void rebuildProcessPanels() {
        final TalvitecSystem system = (TalvitecSystem)this.system_repo.get();
        this.systemHasChanged = false;
        if (system == null) { return; }

        this.msc.setSystem(system);

        final int numProcesses = system.getNoOfProcesses();
        this.processDisplayPanel = new ProcessDisplayPanel[numProcesses];
        for (int i = 0; i < numProcesses; ++i) {
            final com.talvitec.model.system.Process p = system.getProcess(i);
            this.processDisplayPanel[i] = new ProcessDisplayPanel(this, p.getName(), p.getTranslator());
            this.mainArea.add(this.processDisplayPanel[i]);
            this.processDisplayPanel[i].setTemplate(p.getTemplate());
        }
        // Visibility flags list variables first and clocks after them, the same order as the names
        // in chooseVisibleVariables. All are shown by default.
        Arrays.fill(this.visible = new boolean[system.getNoOfVariables() + system.getNoOfClocks()], true);
        this.variableTree.setSystem(system, this.visible);
        if (this.needsInitialLayout()) {
            // The first layout zooms to 0.75 times the font scale, so a scale of 2 gives 1.5.
            // Later rebuilds restore the zooms and flags saved by onDeactivate.
            this.setZoom(0.75 * Main.mainOptions.fontScale);
            this.mainArea.scrollRectToVisible(new Rectangle());
        }
        else {
            if (this.oldZooms != null) {
                this.setZooms(this.oldZooms);
            }
            if (this.oldVisible != null) {
                this.setProcessVisibility(this.oldVisible);
            }
        }
    }

    /**
     * Hands the current system to the inspector's engine; no-op without a system.
     */
    private void submitSystemToEngine() {
        final TalvitecSystem system;
        if ((system = (TalvitecSystem)this.system_repo.get()) == null) { return; }
        this.inspector.engine.submit(new SystemSubmitTask(this, system));
    }

    /**
     * Clamps the list's selection to the last model index, so an empty model or no selection both
     * give -1.
     */
    public final int getSelectedTraceIndex() {
        return Math.min(this.traceList.getSelectedIndex(), this.traceModel.getSize() - 1);
    }

    /**
     * Re-selecting the current index does nothing, not even arming the delay load. An index out of
     * range clears the selection, which makes valueChanged zero the delay and drop the current
     * state.
     */
    private void selectTraceIndex(final int index) {
        if (index == getSelectedTraceIndex()) { return; }
        // valueChanged then shows the delay recorded for the new selection.
        this.doUpdateDelay = true;
        if (this.traceList == null || index < 0 || index >= this.traceList.getModel().getSize()) {
            this.traceList.clearSelection();
            return;
        }
        this.traceList.setSelectedIndex(index);
    }

    @Override
    public final void chooseVisibleVariables() {
        final TalvitecSystem system = (TalvitecSystem)this.system_repo.get();
        final int numVariables = system.getNoOfVariables();
        final int numClocks = system.getNoOfClocks();
        final String[] names = new String[numVariables + numClocks];
        for (int i = 0; i < numVariables; ++i) {
            names[i] = system.getVariableName(i);
        }
        for (int i = 0; i < numClocks; ++i) {
            names[i + numVariables] = system.getClockName(i);
        }
        if (VisibleVariablesDialog.show((Frame)this.getTopLevelAncestor(), LOCALE.getString("s_visibleVariables"), names, this.visible)) {
            this.variableTree.setSystem((TalvitecSystem)this.system_repo.get(), this.visible);
            this.variableTree.showState(this.currentState, null, this.visible);
        }
    }

    private void scheduleVariableUpdate() {
        this.doUpdateVariables = true;
        this.scheduleViewUpdate();
    }

    private void scheduleActionUpdate() {
        this.doUpdateActions = true;
        this.scheduleViewUpdate();
    }

    /**
     * Only the first request while a pass is pending queues a runnable; later ones just set flags
     * that the queued pass reads when it runs on the event thread. Locations come first, then
     * variables, edges and actions. Clearing updating at the end lets the next request queue a new
     * pass.
     */
    public void scheduleViewUpdate() {
        if (!this.updating) {
            this.updating = true;
            EventQueue.invokeLater(() -> {
                if (this.doUpdateLocations) {
                    if (this.currentState != null) {
                        final SystemLocation[] locs = this.currentState.getLocations();
                        // Locations are indexed by process, matching the panel order built in
                        // rebuildProcessPanels.
                        for (int numProcesses = ((TalvitecSystem)this.system_repo.get()).getNoOfProcesses(), i = 0; i < numProcesses; ++i) {
                            this.processDisplayPanel[i].setLocation(locs[i].getLocation());
                        }
                    }
                    else {
                        for (final ProcessDisplayPanel panel : this.processDisplayPanel) {
                            panel.setLocation((Location)null);
                        }
                    }
                    this.doUpdateLocations = false;
                }
                if (this.doUpdateVariables) {
                    if (this.currentState != null) {
                        this.variableTree.showState(this.currentState, null, this.visible);
                    }
                    this.doUpdateVariables = false;
                }
                if (this.doUpdateEdges) {
                    final int selected = this.choiceViewModel.selectedIndex;
                    final ConcreteTransition[] transitions = this.choiceViewModel.transitions;
                    // All edge marks are cleared first, so only the chosen transition's edges stay
                    // highlighted, each in its own process's panel.
                    for (final ProcessDisplayPanel panel : this.processDisplayPanel) {
                        panel.setEdge(null);
                    }
                    if (selected >= 0 && selected < transitions.length) {
                        final SystemEdgeSelect[] edges = transitions[selected].getEdges();
                        for (final SystemEdge edge : edges) {
                            this.processDisplayPanel[edge.getProcess().getIndex()].setEdge(edge.getEdge());
                        }
                    }
                    this.doUpdateEdges = false;
                }
                // When updated is false, the actions flag stays set and is handled in a later
                // pass.
                if (this.doUpdateActions && this.updated) {
                    // Choices can be picked when there are transitions and no simulation is running
                    this.choiceView.setEnabled(this.choiceViewModel.transitions.length > 0 && this.simulationThread.getRunnable() == null);
                    // Reset needs a selected trace entry, a non-zero delay and no running simulation
                    this.resetDelayAction.setEnabled(this.getSelectedTraceIndex() != -1 && this.getDelay().compareTo(BigDecimal.ZERO) != 0 && this.simulationThread.getRunnable() == null);
                    // Replaying the trace needs a selected entry before the last one and no random run
                    this.toggleAutomaticTimeAction.setEnabled(this.getSelectedTraceIndex() != -1 && this.getSelectedTraceIndex() != this.traceModel.getSize() - 1 && !this.isRandomRunning());
                    // Firing needs a selectable chosen transition, a current state and no running simulation
                    this.fireTransitionAction.setEnabled(this.choiceViewModel.selectedIndex != -1 && this.choiceViewModel.transitions[this.choiceViewModel.selectedIndex].isSelectable() && this.simulationThread.getRunnable() == null && this.currentState != null);
                    // Random steps need a selectable transition and no trace replay
                    this.randomAction.setEnabled(this.getSelectableTransitions().size() > 0 && this.simulationThread.getRunnable() != this.simulateTraceRunnable);
                    // Stepping forward needs a selected entry before the last one
                    this.nextAction.setEnabled(this.getSelectedTraceIndex() != -1 && this.getSelectedTraceIndex() != this.traceModel.getSize() - 1 && this.simulationThread.getRunnable() == null);
                    //Disable 'prev' when at the starting state.
                    this.prevAction.setEnabled(this.getSelectedTraceIndex() > 0 && this.simulationThread.getRunnable() == null);
                    // Jumping to the start needs a non-empty trace, a selection past the first
                    // entry and no running simulation.
                    this.firstAction.setEnabled(this.traceModel.getSize() > 0 && this.getSelectedTraceIndex() > 0 && this.simulationThread.getRunnable() == null);
                    // Jumping to the end needs a non-empty trace, a selection not already at the
                    // last entry and no running simulation.
                    this.lastAction.setEnabled(this.traceModel.getSize() > 0 && this.getSelectedTraceIndex() != this.traceModel.getSize() - 1 && this.simulationThread.getRunnable() == null);
                    // The delay can be edited when a trace entry is selected
                    this.delaySpinner.setEnabled(this.getSelectedTraceIndex() != -1 && this.simulationThread.getRunnable() == null);
                    // The current time can be edited when the trace is not empty
                    this.currentTimeSpinner.setEnabled(this.traceModel.getSize() > 0 && this.simulationThread.getRunnable() == null);
                    this.doUpdateActions = false;
                }
                this.updating = false;
            });
        }
    }

    /**
     * Selects the last index of the added range, so a newly inserted entry is selected and
     * valueChanged shows it.
     */
    @Override
    public final void intervalAdded(final ListDataEvent e) {
        this.selectTraceIndex(e.getIndex1());
    }

    /**
     * Only a removal that covers the selected entry clears the selection.
     */
    @Override
    public final void intervalRemoved(final ListDataEvent e) {
        final int selected = this.getSelectedTraceIndex();
        if (selected < e.getIndex0() || selected > e.getIndex1()) { return; }
        this.selectTraceIndex(-1);
    }

    @Override
    public final void contentsChanged(final ListDataEvent e) {
    }

    /**
     * With no selection, the delay is zeroed and no state is shown. Otherwise the state is
     * re-applied only when it differs from the current one, so re-selecting the same state keeps
     * the delay.
     */
    @Override
    public final void valueChanged(final ListSelectionEvent e) {
    	final int selected = this.getSelectedTraceIndex();
        if (selected == -1) {
            this.setDelay(BigDecimal.ZERO);
            this.currentState = null;
        }
        else {
            // look up the record behind the selected list entry
            final ConcreteState state = ((ConcreteTransitionRecord)this.traceModel.records.get(selected / 2)).getTarget();
            if (state != this.currentState) {
                final BigDecimal time = this.getTimeAtOffset(BigDecimal.ZERO);
                this.choiceViewModel.clear();
                // Applying with no edges and zero delay makes applySuccessor show the state and
                // list its transitions without recording a step.
                this.updater.apply(state, new SystemEdgeSelect[0], time, BigDecimal.ZERO);
                // The delay comes from the transition entry itself, from the transition after a
                // selected state, or is zero at the last entry.
                if (this.doUpdateDelay) {
                    BigDecimal delay;
                    if (ConcreteTraceModel.isTransitionIndex(selected)) {
                        delay = ((ConcreteTransitionRecord)this.traceModel.getElementAt(selected)).getDelay();
                    }
                    else if (this.traceModel.getSize() <= selected + 1) {
                        delay = BigDecimal.ZERO;
                    }
                    else {
                        delay = ((ConcreteTransitionRecord)this.traceModel.getElementAt(selected + 1)).getDelay();
                    }
                    this.setDelay(delay);
                }
            }
        }
        // The current time depends on both the selection and the delay, so its spinner is
        // refreshed after either may have changed.
        this.currentTimeModel.fireStateChanged();
        this.scheduleActionUpdate();
    }

    @Override
    public final void onModelChanged() {
        this.scheduleVariableUpdate();
        this.scheduleActionUpdate();
        this.currentTimeModel.fireStateChanged();
        this.delayModel.fireStateChanged();
    }

    @Override
    public final void onChoiceChanged(final ChoiceViewModel model) {
    }

    @Override
    public final void onEdgesChanged() {
        this.scheduleActionUpdate();
        this.doUpdateEdges = true;
        this.scheduleViewUpdate();
    }

    @Override
    public final void onSelectionCleared() {
    }

    @Override
    public final void refreshState() {
        this.inspector.refreshActions();
        final TalvitecSystem system = (TalvitecSystem)this.system_repo.get();
        this.inspector.viewProcessesAction.setEnabled(system != null);
        this.inspector.viewVariablesAction.setEnabled(system != null);
        this.inspector.viewFullDBMAction.setEnabled(false);
        if (this.documentHasChanged) {
            if (this.inspector.needsReload()) {
                this.inspector.reloadDocument();
            }
            this.documentHasChanged = false;
        }
        if (this.systemHasChanged && system != null) {
            this.ganttViewModel = new GanttViewModel();
            this.ganttPane.setModel(this.ganttViewModel);
            this.ganttATransitionWasFired = true;
            this.rebuildProcessPanels();
            this.submitSystemToEngine();
        }
    }

    @Override
    public final void onDeactivate() {
        this.runSimulation(null);
        this.oldZooms = this.getZooms();
        this.oldVisible = this.getProcessVisibility();
        this.inspector.viewProcessesAction.setEnabled(false);
        this.inspector.viewVariablesAction.setEnabled(false);
    }

    @Override
    public final TraceModel getTraceModel() {
        return this.traceModel;
    }

    private void onTraceReplaced(final PropertyChangeEvent event) {
        // Acts only on REPLACED events whose new value is a ConcreteTrace; the panels are rebuilt
        // first when the system changed.
        if (Repository.ChangeType.REPLACED.name().equals(event.getPropertyName()) && event.getNewValue() instanceof ConcreteTrace) {
            final ConcreteTrace trace = (ConcreteTrace)event.getNewValue();
            if (this.systemHasChanged && this.system_repo != null) {
                this.rebuildProcessPanels();
            }
            this.scheduleVariableUpdate();
            this.traceModel.setTrace(trace);
            // The trace's first record is registered with the coverage registry.
            this.covRegistry.cover(this.traceModel.getRecordAt(0));
            final int lastIndex = this.traceModel.getSize() - 1;
            // The last entry is selected and scrolled into view, so a loaded trace opens at its
            // end.
            this.traceList.setSelectedIndex(lastIndex);
            this.traceList.ensureIndexIsVisible(lastIndex);
            this.traceList.revalidate();
            this.doUpdateLocations = true;
            this.doUpdateVariables = true;
            this.doUpdateEdges = true;
            // All flags are set and updated becomes true, so this pass redraws every part and the
            // first action pass enables the controls.
            this.doUpdateActions = true;
            this.updated = true;
            this.scheduleViewUpdate();
        }
    }

    private void onSystemChanged(final PropertyChangeEvent event) {
        // Any system repository change resets the whole simulation state.
        this.resetState();
    }
}
