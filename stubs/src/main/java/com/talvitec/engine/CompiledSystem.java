/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Location;
import com.talvitec.model.system.Process;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A system with its compiled texts: the names a query may use, the initial locations and values,
 * after_update, and each clock's largest constant (for extrapolation).
 */
class CompiledSystem extends TalvitecSystem {
    final List<Process> processes;
    final Map<String, Expr> names = new HashMap<>();
    final List<Expr> afterUpdate = new ArrayList<>();
    SystemLocation[] initial = new SystemLocation[0];
    int[] init = new int[0];
    int[] max;

    /** Hears a clock bound: clock <= value (upper) or clock >= value. */
    interface Bound {
        void add(int clock, boolean upper, int value, boolean strict);
    }

    static class Loc extends SystemLocation {
        List<Expr> invariant = List.of();

        Loc(Process process, Location location) {
            super(process, location);
        }
    }

    static class Step extends SystemEdgeSelect {
        final Loc source;
        final Loc target;
        List<Expr> guard = List.of();
        List<Expr> assign = List.of();
        int chan = -1;
        boolean send;

        Step(Process process, Edge edge, Loc source, Loc target) {
            super(process, process.getEdges().size(), edge);
            this.source = source;
            this.target = target;
        }
    }

    CompiledSystem(Document document) {
        this(document, new ArrayList<>());
    }

    private CompiledSystem(Document document, List<Process> processes) {
        super(document, processes, new ArrayList<>(), new ArrayList<>(List.of("t(0)")));
        this.processes = processes;
    }

    /** False when an int part fails; clock parts go to sink, if any. */
    static boolean check(List<Expr> parts, int[] values, SystemLocation[] locations, Bound sink) throws CannotEvaluateException {
        for (Expr part : parts) {
            if (!part.clock()) {
                if (part.eval(values, locations) == 0) {
                    return false;
                }
            } else if (sink != null) {
                int value = part.b.eval(values, locations);
                if (part.op.charAt(0) != '>') {
                    sink.add(part.a.v, true, value, part.op.equals("<"));
                }
                if (part.op.charAt(0) != '<') {
                    sink.add(part.a.v, false, value, part.op.equals(">"));
                }
            }
        }
        return true;
    }

    /** The edges of p leaving its location whose int guards hold. */
    private List<Step> ready(Process p, SystemLocation[] locations, int[] values) throws CannotEvaluateException {
        List<Step> steps = new ArrayList<>();
        for (SystemEdgeSelect edge : p.getEdges()) {
            Step step = (Step) edge;
            if (step.source == locations[p.getIndex()] && check(step.guard, values, locations, null)) {
                steps.add(step);
            }
        }
        return steps;
    }

    /** Each ready edge without synchronisation, and each ready sender/receiver pair. */
    List<SystemEdgeSelect[]> enabled(SystemLocation[] locations, int[] values) throws CannotEvaluateException {
        List<SystemEdgeSelect[]> list = new ArrayList<>();
        for (Process p : this.processes) {
            for (Step step : this.ready(p, locations, values)) {
                if (step.chan < 0) {
                    list.add(new SystemEdgeSelect[] {step});
                } else if (step.send) {
                    for (Process q : this.processes) {
                        for (Step other : this.ready(q, locations, values)) {
                            if (q != p && other.chan == step.chan && !other.send) {
                                list.add(new SystemEdgeSelect[] {step, other});
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Runs the assignments in edge order, moves to the targets and runs after_update; returns the
     * value each clock is reset to (null: kept).
     */
    Integer[] fire(SystemEdgeSelect[] edges, int[] values, SystemLocation[] locations) throws CannotEvaluateException {
        Integer[] resets = new Integer[this.getNoOfClocks()];
        for (SystemEdgeSelect edge : edges) {
            for (Expr assignment : ((Step) edge).assign) {
                if (assignment.clock()) {
                    resets[assignment.a.v] = assignment.b.eval(values, locations);
                } else {
                    assignment.eval(values, locations);
                }
            }
        }
        for (SystemEdgeSelect edge : edges) {
            locations[edge.getProcess().getIndex()] = ((Step) edge).target;
        }
        for (Expr update : this.afterUpdate) {
            update.eval(values, locations);
        }
        return resets;
    }
}
