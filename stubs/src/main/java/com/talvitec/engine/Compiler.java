/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.engine.CompiledSystem.Loc;
import com.talvitec.engine.CompiledSystem.Step;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Edge;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Location;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.Template;
import com.talvitec.model.system.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the model's texts and the query formulas; each fault becomes a Problem at its property.
 */
class Compiler {
    private static final Pattern TOKEN = Pattern.compile("\\d+|\\w+|\\+\\+|--|[-+<>=!]=|&&|\\|\\||\\S");
    private static final List<List<String>> LEVELS = List.of(List.of("||"), List.of("&&"), List.of("==", "!="), List.of("<", "<=", ">", ">="), List.of("+", "-"), List.of("*", "/", "%"));
    private static final List<String> STEPS = List.of("++", "--");
    private final CompiledSystem system;
    private final ArrayList problems;
    private Map<String, Expr> local = new HashMap<>();
    private List<String> tokens;
    private int pos;
    private int channels;
    private boolean failed;

    private interface Part {
        void parse() throws EngineException;
    }

    Compiler(CompiledSystem system, ArrayList problems) {
        this.system = system;
        this.problems = problems;
    }

    /** The compiled document, or null when a Problem was reported. */
    static CompiledSystem compile(Document document, ArrayList problems) {
        return new Compiler(new CompiledSystem(document), problems).build();
    }

    private CompiledSystem build() {
        Document document = this.system.getDocument();
        this.parse(document, "system", this::processes);
        // Locations are named first, so that any text may test P.loc. A template makes one process.
        Map<Object, Loc> places = new HashMap<>();
        this.system.initial = new Loc[this.system.processes.size()];
        for (Process process : this.system.processes) {
            Template template = process.getTemplate();
            for (Location location : template.getLocations()) {
                Loc loc = new Loc(process, location);
                places.put(location, loc);
                this.system.names.put(process.getName() + "." + location.getName(), new Expr("loc", null, null, process.getIndex(), 0, loc));
            }
            if (template.findInitialLocation() == null) {
                this.fail("/document/template[" + (document.getTemplates().indexOf(template) + 1) + "]", "No initial location in " + template.getName());
            } else {
                this.system.initial[process.getIndex()] = places.get(template.findInitialLocation());
            }
        }
        this.parse(document, "declaration", () -> this.declarations(""));
        List<Map<String, Expr>> scopes = new ArrayList<>();
        for (Process process : this.system.processes) {
            scopes.add(this.local = new HashMap<>());
            this.parse(process.getTemplate(), "declaration", () -> this.declarations(process.getName() + "."));
        }
        this.system.max = new int[this.system.getNoOfClocks()];
        for (Process process : this.system.processes) {
            this.local = scopes.get(process.getIndex());
            for (Location location : process.getTemplate().getLocations()) {
                Loc loc = places.get(location);
                this.parse(location, "invariant", () -> loc.invariant = this.constraints(new ArrayList<>(), this.expr()));
            }
            for (Edge edge : process.getTemplate().getEdges()) {
                Step step = new Step(process, edge, places.get(edge.getSource()), places.get(edge.getTarget()));
                process.getEdges().add(step);
                this.parse(edge, "guard", () -> step.guard = this.constraints(new ArrayList<>(), this.expr()));
                this.parse(edge, "synchronisation", () -> this.sync(step));
                this.parse(edge, "assignment", () -> step.assign = this.list(List.of("=")));
            }
        }
        return this.failed ? null : this.system;
    }

    /** A query: E<> e, or simulate [<=T] { e, ... } as a "simulate" node holding T. */
    Expr formula(String text) throws EngineException {
        this.start(text);
        Expr formula;
        if (this.accept("simulate")) {
            this.expect("[", "<=");
            formula = new Expr("simulate", null, null, this.constant(), 0, null);
            this.expect("]", "{");
            this.list(List.of());
            this.expect("}");
        } else {
            this.expect("E", "<", ">");
            formula = this.checked(this.expr(), List.of());
        }
        this.expect("");
        return formula;
    }

    private void fail(String xpath, String message) {
        this.failed = true;
        this.problems.add(new Problem("error", xpath, message));
    }

    private void parse(Element owner, String name, Part part) {
        Property property = owner.getProperty(name);
        if (property != null && property.getValue() != null) {
            this.start((String) property.getValue());
            try {
                if (!this.tokens.isEmpty()) {
                    part.parse();
                    this.expect("");
                }
            } catch (EngineException e) {
                this.fail(property.getXPath(), e.getMessage());
            }
        }
    }

    private void start(String text) {
        Matcher matcher = TOKEN.matcher(text.replaceAll("(?s)//[^\n]*|/\\*.*?\\*/", " "));
        this.tokens = new ArrayList<>();
        while (matcher.find()) {
            this.tokens.add(matcher.group());
        }
        this.pos = 0;
    }

    /** The next token; "" at the end of the text. */
    private String peek() {
        return this.pos < this.tokens.size() ? this.tokens.get(this.pos) : "";
    }

    /** The next token if it is one of ops (consumed), else null. */
    private String take(List<String> ops) {
        return ops.contains(this.peek()) ? this.tokens.get(this.pos++) : null;
    }

    private boolean accept(String token) {
        return this.take(List.of(token)) != null;
    }

    /** Each token in turn; "" is the end of the text. */
    private void expect(String... tokens) throws EngineException {
        for (String token : tokens) {
            if (!this.peek().equals(token)) {
                throw new EngineException(this.peek().isEmpty() ? "Unexpected end of text" : "Unexpected '" + this.peek() + "'");
            }
            this.pos++;
        }
    }

    private String name() throws EngineException {
        if (!this.peek().matches("[A-Za-z_]\\w*")) {
            this.expect("a name");
        }
        return this.tokens.get(this.pos++);
    }

    private void processes() throws EngineException {
        this.expect("system");
        do {
            String name = this.name();
            Template template = this.system.getDocument().getTemplates().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
            if (template == null) {
                throw new EngineException("Unknown identifier: " + name);
            }
            this.system.processes.add(new Process(this.system.processes.size(), name, template));
        } while (this.accept(","));
        this.expect(";");
    }

    /** Globals when prefix is empty, else a process's own names, known in the system as prefix + name. */
    private void declarations(String prefix) throws EngineException {
        while (!this.peek().isEmpty()) {
            if (prefix.isEmpty() && this.accept("after_update")) {
                this.expect("{");
                while (!this.accept("}")) {
                    this.system.afterUpdate.add(this.checked(this.expr(), List.of()));
                    this.accept(";");
                }
                continue;
            }
            String kind = this.name();
            if (!List.of("int", "clock", "chan").contains(kind)) {
                throw new EngineException("Unknown type: " + kind);
            }
            do {
                String name = this.name();
                Expr symbol;
                if (kind.equals("chan")) {
                    symbol = new Expr("chan", null, null, this.channels++, 0, null);
                } else if (kind.equals("clock")) {
                    symbol = new Expr("clk", null, null, this.system.getNoOfClocks(), 0, null);
                    this.system.getClockNames().add(prefix + name);
                } else {
                    int size = 0;
                    if (this.accept("[")) {
                        size = this.constant();
                        this.expect("]");
                        if (size < 1) {
                            throw new EngineException("Bad array size: " + size);
                        }
                    }
                    int value = this.accept("=") ? this.constant() : 0;
                    int first = this.system.init.length;
                    symbol = new Expr("var", null, null, first, size, null);
                    this.system.init = Arrays.copyOf(this.system.init, first + Math.max(size, 1));
                    Arrays.fill(this.system.init, first, this.system.init.length, value);
                    for (int i = 0; i < Math.max(size, 1); i++) {
                        this.system.getVariables().add(prefix + name + (size == 0 ? "" : "[" + i + "]"));
                    }
                }
                this.local.put(name, symbol);
                this.system.names.put(prefix + name, symbol);
            } while (this.accept(","));
            this.expect(";");
        }
    }

    private int constant() throws EngineException {
        try {
            return this.checked(this.expr(), List.of()).eval(this.system.init.clone(), this.system.initial);
        } catch (CannotEvaluateException e) {
            throw new EngineException(e.getMessage());
        }
    }

    /** A guard or invariant: the parts of a conjunction, whose clock parts are c op e. */
    private List<Expr> constraints(List<Expr> parts, Expr e) throws EngineException {
        if (e.op.equals("&&")) {
            this.constraints(parts, e.a);
            this.constraints(parts, e.b);
        } else {
            parts.add(this.checked(e, List.of("<", "<=", ">", ">=", "==")));
        }
        return parts;
    }

    private List<Expr> list(List<String> clockOps) throws EngineException {
        List<Expr> list = new ArrayList<>();
        do {
            list.add(this.checked(this.expr(), clockOps));
        } while (this.accept(","));
        return list;
    }

    /**
     * Lets a clock through only as "clock op e" with op in clockOps, and keeps e's value at the
     * start as a constant of the clock for extrapolation.
     */
    private Expr checked(Expr e, List<String> clockOps) throws EngineException {
        if (e.clock() && clockOps.contains(e.op) && !e.b.has("clk")) {
            try {
                int[] max = this.system.max;
                max[e.a.v] = Math.max(max[e.a.v], Math.abs(e.b.eval(this.system.init.clone(), this.system.initial)));
            } catch (CannotEvaluateException ignored) {
                // A bound that cannot be evaluated at the start adds no constant.
            }
        } else if (e.has("clk")) {
            throw new EngineException("A clock may only be compared (c op e) or reset (c = e)");
        }
        return e;
    }

    private void sync(Step step) throws EngineException {
        Expr channel = this.symbol();
        if (!channel.op.equals("chan")) {
            throw new EngineException("Not a channel");
        }
        step.chan = channel.v;
        step.send = this.accept("!");
        if (!step.send) {
            this.expect("?");
        }
    }

    private Expr expr() throws EngineException {
        Expr left = this.binary(0);
        String op = this.take(List.of("=", "+=", "-="));
        return op == null ? left : this.assign(op, left, this.expr());
    }

    private Expr assign(String op, Expr target, Expr value) throws EngineException {
        if (!target.op.equals("var") && !(op.equals("=") && target.op.equals("clk"))) {
            throw new EngineException("Cannot assign with " + op);
        }
        return new Expr(op, target, value);
    }

    private Expr binary(int level) throws EngineException {
        if (level == LEVELS.size()) {
            return this.unary();
        }
        Expr left = this.binary(level + 1);
        for (String op; (op = this.take(LEVELS.get(level))) != null;) {
            left = new Expr(op, left, this.binary(level + 1));
        }
        return left;
    }

    private Expr unary() throws EngineException {
        String op = this.take(List.of("!", "-", "++", "--"));
        if (op != null) {
            Expr e = this.unary();
            return STEPS.contains(op) ? this.assign(op, e, null) : new Expr(op.equals("-") ? "neg" : op, e, null);
        }
        Expr e = this.primary();
        op = this.take(STEPS);
        return op == null ? e : this.assign("p" + op, e, null);
    }

    private Expr primary() throws EngineException {
        if (this.accept("(")) {
            Expr e = this.expr();
            this.expect(")");
            return e;
        }
        if (this.peek().matches("\\d+")) {
            return new Expr("num", null, null, Integer.parseInt(this.tokens.get(this.pos++)), 0, null);
        }
        Expr symbol = this.symbol();
        if (symbol.op.equals("chan")) {
            throw new EngineException("A channel cannot be used here");
        }
        if (symbol.size == 0) {
            return symbol;
        }
        this.expect("[");
        Expr index = this.expr();
        this.expect("]");
        return new Expr("var", index, null, symbol.v, symbol.size, null);
    }

    private Expr symbol() throws EngineException {
        String name = this.name();
        if (this.accept(".")) {
            name += "." + this.name();
        }
        Expr symbol = this.local.getOrDefault(name, this.system.names.get(name));
        if (symbol == null) {
            throw new EngineException("Unknown identifier: " + name);
        }
        return symbol;
    }
}
