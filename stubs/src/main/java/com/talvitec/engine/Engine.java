/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.engine.CompiledSystem.Loc;
import com.talvitec.engine.CompiledSystem.Step;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Query;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.concrete.ConcreteSuccessor;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.concrete.ConcreteTransition;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import com.talvitec.model.system.concrete.Limit;
import com.talvitec.model.system.symbolic.Polyhedron;
import com.talvitec.model.system.symbolic.SymbolicState;
import com.talvitec.model.system.symbolic.SymbolicTrace;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Zones are difference-bound matrices as Polyhedron shows them (d[i][j] bounds clock i - clock j,
 * clock 0 is the constant 0, INF is no bound); strict bounds are taken as non-strict there.
 */
public class Engine {
    private static final int INF = Integer.MAX_VALUE;
    // The thread starts with the first task.
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "engine");
        thread.setDaemon(true);
        return thread;
    });
    private final Random random = new Random();

    /** Runs tasks one at a time, in order, on the engine's own thread. */
    public void submit(Runnable task) {
        this.worker.execute(task);
    }

    /** Compiles the document; adds a Problem per fault to problems and returns null on errors. */
    public TalvitecSystem getSystem(Document document, ArrayList problems) {
        return Compiler.compile(document, problems);
    }

    /** Compiles system.getDocument() afresh and answers the query (E<> or simulate). */
    public QueryResult query(TalvitecSystem system, String options, Query query, QueryFeedback feedback) throws EngineException {
        ArrayList<Problem> problems = new ArrayList<>();
        CompiledSystem fresh = Compiler.compile(system.getDocument(), problems);
        if (fresh == null) {
            throw new EngineException(problems.get(0).getMessage());
        }
        String formula = query.getFormula();
        try {
            Expr goal = new Compiler(fresh, problems).formula(formula);
            if (goal.op.equals("simulate")) {
                return this.simulate(fresh, BigDecimal.valueOf(goal.v), formula, feedback);
            }
            return this.search(fresh, goal, String.valueOf(options).contains("order=random"), formula, feedback);
        } catch (EngineException | CannotEvaluateException e) {
            return new QueryResult('E', e);
        }
    }

    /** Breadth-first, or depth-first in random order, until a state satisfies goal. */
    private QueryResult search(CompiledSystem system, Expr goal, boolean random, String formula, QueryFeedback feedback) throws CannotEvaluateException {
        // Each state seen, by its key, with the transition that first reached it.
        Map<String, SymbolicTransition> reached = new HashMap<>();
        ArrayDeque<SymbolicTransition> open = new ArrayDeque<>();
        SymbolicTransition first = new SymbolicTransition(null, null, this.getInitialState(system));
        reached.put(key(first.getTarget()), first);
        open.add(first);
        while (!open.isEmpty()) {
            SymbolicTransition step = random ? open.pollLast() : open.pollFirst();
            SymbolicState state = step.getTarget();
            if (goal.eval(state.getVariableValues(), state.getLocations()) != 0) {
                List<SymbolicTransition> steps = new ArrayList<>(List.of(step));
                while (steps.get(0) != first) {
                    steps.add(0, reached.get(key(steps.get(0).getSource())));
                }
                SymbolicTrace trace = new SymbolicTrace();
                steps.forEach(trace::add);
                QueryResult result = new QueryResult('T', null);
                feedback.setTrace('T', formula, trace, result);
                return result;
            }
            if (reached.size() >= 100000) {
                return new QueryResult('M', null);
            }
            ArrayList<SymbolicTransition> next = this.getTransitions(system, state);
            if (random) {
                Collections.shuffle(next, this.random);
            }
            for (SymbolicTransition t : next) {
                if (reached.putIfAbsent(key(t.getTarget()), t) == null) {
                    open.add(t);
                }
            }
        }
        return new QueryResult('F', null);
    }

    private static String key(SymbolicState state) {
        return Arrays.deepToString(new Object[] {state.getLocations(), state.getVariableValues(), state.getPolyhedron().getDBM()});
    }

    /** One random run up to time bound or a deadlock, each delay drawn inside its window. */
    private QueryResult simulate(CompiledSystem system, BigDecimal bound, String formula, QueryFeedback feedback) {
        ConcreteSuccessor successor = this.getConcreteInitial(system);
        ConcreteTrace trace = new ConcreteTrace();
        trace.add(new ConcreteTransitionRecord(BigDecimal.ZERO, null, successor.getState()));
        // A run of zero delays stops after 10000 steps.
        for (int n = 0; n < 10000 && successor.getException() == null; n++) {
            ConcreteTransition[] choices = Arrays.stream(successor.getTransitions()).filter(ConcreteTransition::isSelectable).toArray(ConcreteTransition[]::new);
            if (choices.length == 0) {
                break;
            }
            ConcreteTransition choice = choices[this.random.nextInt(choices.length)];
            ConcreteState state = successor.getState();
            BigDecimal room = bound.subtract(state.getTime());
            BigDecimal low = choice.getStartSelect().getValue();
            BigDecimal high = choice.getEndSelect().getValue() == null ? room.max(low) : choice.getEndSelect().getValue();
            BigDecimal delay = low.add(high.subtract(low).multiply(BigDecimal.valueOf(this.random.nextInt(999) + 1, 3))).setScale(3, RoundingMode.DOWN);
            if (delay.compareTo(room) > 0) {
                break;
            }
            successor = this.getConcreteSuccessor(system, state, choice.getEdges(), delay);
            trace.add(new ConcreteTransitionRecord(state.getTime(), choice.getEdges(), successor.getState()));
        }
        QueryResult result = new QueryResult('S', null);
        feedback.setTrace('S', formula, trace, result);
        return result;
    }

    public SymbolicState getInitialState(TalvitecSystem system) throws CannotEvaluateException {
        CompiledSystem compiled = (CompiledSystem) system;
        int clocks = compiled.getNoOfClocks();
        SymbolicState state = settle(compiled, compiled.initial.clone(), compiled.init.clone(), new int[clocks][clocks]);
        if (state == null) {
            throw new CannotEvaluateException("The initial state breaks an invariant");
        }
        return state;
    }

    /** The SymbolicTransitions enabled in the state, each with the state as its source. */
    public ArrayList getTransitions(TalvitecSystem system, SymbolicState state) throws CannotEvaluateException {
        CompiledSystem compiled = (CompiledSystem) system;
        ArrayList<SymbolicTransition> list = new ArrayList<>();
        for (SystemEdgeSelect[] edges : compiled.enabled(state.getLocations(), state.getVariableValues())) {
            int[][] d = Arrays.stream(state.getPolyhedron().getDBM()).map(int[]::clone).toArray(int[][]::new);
            for (SystemEdgeSelect edge : edges) {
                CompiledSystem.check(((Step) edge).guard, state.getVariableValues(), state.getLocations(), sink(d));
            }
            if (close(d)) {
                int[] values = state.getVariableValues().clone();
                SystemLocation[] locations = state.getLocations().clone();
                Integer[] resets = compiled.fire(edges, values, locations);
                for (int c = 1; c < resets.length; c++) {
                    // Setting clock c to v in a canonical zone keeps it canonical.
                    for (int j = 0; resets[c] != null && j < d.length; j++) {
                        d[c][j] = j == c ? 0 : add(resets[c], d[0][j]);
                        d[j][c] = j == c ? 0 : add(d[j][0], -resets[c]);
                    }
                }
                SymbolicState target = settle(compiled, locations, values, d);
                if (target != null) {
                    list.add(new SymbolicTransition(state, edges, target));
                }
            }
        }
        return list;
    }

    /** Applies the invariants, lets time pass within them and extrapolates; null when empty. */
    private static SymbolicState settle(CompiledSystem system, SystemLocation[] locations, int[] values, int[][] d) throws CannotEvaluateException {
        for (int round = 0; round < 2; round++) {
            for (SystemLocation location : locations) {
                if (!CompiledSystem.check(((Loc) location).invariant, values, locations, sink(d))) {
                    return null;
                }
            }
            if (!close(d)) {
                return null;
            }
            for (int i = 1; i < d.length && round == 0; i++) {
                d[i][0] = INF;
            }
        }
        // Bounds beyond a clock's largest constant are forgotten, so that a search ends.
        for (int i = 0; i < d.length; i++) {
            for (int j = 0; j < d.length; j++) {
                d[i][j] = d[i][j] > system.max[i] ? INF : Math.max(d[i][j], -system.max[j]);
            }
        }
        close(d);
        return new SymbolicState(locations, values, new Polyhedron(d));
    }

    private static int add(int x, int y) {
        return x == INF || y == INF ? INF : x + y;
    }

    /** Tightens d by each bound it hears; close(d) afterwards. */
    private static CompiledSystem.Bound sink(int[][] d) {
        return (clock, upper, value, strict) -> {
            if (upper) {
                d[clock][0] = Math.min(d[clock][0], value);
            } else {
                d[0][clock] = Math.min(d[0][clock], -value);
            }
        };
    }

    /** Makes d canonical; false when it is empty. */
    private static boolean close(int[][] d) {
        boolean empty = false;
        for (int k = 0; k < d.length; k++) {
            for (int i = 0; i < d.length; i++) {
                for (int j = 0; j < d.length; j++) {
                    d[i][j] = Math.min(d[i][j], add(d[i][k], d[k][j]));
                }
                empty |= d[i][i] < 0;
            }
        }
        return !empty;
    }

    /** The state at time 0 and the transitions it offers. */
    public ConcreteSuccessor getConcreteInitial(TalvitecSystem system) {
        CompiledSystem compiled = (CompiledSystem) system;
        BigDecimal[] clocks = new BigDecimal[compiled.getNoOfClocks()];
        Arrays.fill(clocks, BigDecimal.ZERO);
        return arrive(compiled, compiled.initial.clone(), compiled.init.clone(), clocks, BigDecimal.ZERO, null);
    }

    /**
     * Waits delay in state, then takes edges (none: only the delay). With no edges and a zero delay
     * the state itself comes back, with its transitions.
     */
    public ConcreteSuccessor getConcreteSuccessor(TalvitecSystem system, ConcreteState state, SystemEdgeSelect[] edges, BigDecimal delay) {
        CompiledSystem compiled = (CompiledSystem) system;
        SystemLocation[] locations = state.getLocations().clone();
        int[] values = state.getVariableValues().clone();
        BigDecimal[] clocks = state.getClockValues().clone();
        if (edges.length == 0 && delay.signum() == 0) {
            ConcreteSuccessor same = arrive(compiled, locations, values, clocks, state.getTime(), null);
            return new ConcreteSuccessor(state, same.getTransitions(), same.getException());
        }
        for (int c = 1; c < clocks.length; c++) {
            clocks[c] = clocks[c].add(delay);
        }
        CannotEvaluateException error = null;
        try {
            Limit[] window = window(locations, values, state.getClockValues());
            if (!inside(window, delay)) {
                error = new CannotEvaluateException("The invariant does not allow a delay of " + delay);
            }
            for (SystemEdgeSelect edge : edges) {
                narrow(window, ((Step) edge).guard, values, locations, state.getClockValues());
            }
            if (error == null && !inside(window, delay)) {
                error = new CannotEvaluateException("The guard does not allow a delay of " + delay);
            }
            Integer[] resets = edges.length == 0 ? new Integer[0] : compiled.fire(edges, values, locations);
            for (int c = 1; c < resets.length; c++) {
                clocks[c] = resets[c] == null ? clocks[c] : BigDecimal.valueOf(resets[c]);
            }
        } catch (CannotEvaluateException e) {
            error = e;
        }
        return arrive(compiled, locations, values, clocks, state.getTime().add(delay), error);
    }

    /** The state reached (its invariant checked) with each transition whose int guards hold. */
    private static ConcreteSuccessor arrive(CompiledSystem system, SystemLocation[] locations, int[] values, BigDecimal[] clocks, BigDecimal time, CannotEvaluateException error) {
        Limit[] invariant = {null, new Limit(null, false)};
        List<ConcreteTransition> list = new ArrayList<>();
        try {
            invariant = window(locations, values, clocks);
            if (error == null && !inside(invariant, BigDecimal.ZERO)) {
                error = new CannotEvaluateException("The invariant of the target does not hold");
            }
            for (SystemEdgeSelect[] edges : system.enabled(locations, values)) {
                Limit[] window = invariant.clone();
                for (SystemEdgeSelect edge : edges) {
                    narrow(window, ((Step) edge).guard, values, locations, clocks);
                }
                list.add(new ConcreteTransition(edges, window[0], window[1]));
            }
        } catch (CannotEvaluateException e) {
            error = error == null ? e : error;
        }
        return new ConcreteSuccessor(new ConcreteState(locations, values, clocks, time, invariant[1]), list.toArray(new ConcreteTransition[0]), error);
    }

    /** The delays (start, end) the invariants of the locations allow. */
    private static Limit[] window(SystemLocation[] locations, int[] values, BigDecimal[] clocks) throws CannotEvaluateException {
        Limit[] window = {new Limit(BigDecimal.ZERO, false), new Limit(null, false)};
        for (SystemLocation location : locations) {
            narrow(window, ((Loc) location).invariant, values, locations, clocks);
        }
        return window;
    }

    /** Narrows window to the delays after which parts hold; a false int part leaves none. */
    private static void narrow(Limit[] window, List<Expr> parts, int[] values, SystemLocation[] locations, BigDecimal[] clocks) throws CannotEvaluateException {
        boolean holds = CompiledSystem.check(parts, values, locations, (clock, upper, value, strict) -> {
            BigDecimal delay = BigDecimal.valueOf(value).subtract(clocks[clock]);
            Limit old = window[upper ? 1 : 0];
            int order = old.getValue() == null ? -1 : upper ? delay.compareTo(old.getValue()) : old.getValue().compareTo(delay);
            if (order < 0 || order == 0 && strict) {
                window[upper ? 1 : 0] = new Limit(delay, strict);
            }
        });
        if (!holds) {
            window[1] = new Limit(window[0].getValue(), true);
        }
    }

    private static boolean inside(Limit[] window, BigDecimal delay) {
        int low = delay.compareTo(window[0].getValue());
        BigDecimal end = window[1].getValue();
        int high = end == null ? -1 : delay.compareTo(end);
        return (low > 0 || low == 0 && !window[0].isStrict()) && (high < 0 || high == 0 && !window[1].isStrict());
    }
}
