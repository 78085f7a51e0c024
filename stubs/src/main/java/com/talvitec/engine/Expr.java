/*
 * Stand-in for the verification engine (the separate model-checking server of the full
 * program). It computes real answers from the model for a small language; see README.
 */
package com.talvitec.engine;

import com.talvitec.model.system.SystemLocation;

/**
 * A compiled expression. "var" holds a variable index (an array's first element, its size, and
 * the index expression in a), "clk" a clock index, "chan" a channel number, "loc" a process index
 * and the location it tests.
 */
class Expr {
    final String op;
    final Expr a;
    final Expr b;
    final int v;
    final int size;
    final SystemLocation location;

    Expr(String op, Expr a, Expr b, int v, int size, SystemLocation location) {
        this.op = op;
        this.a = a;
        this.b = b;
        this.v = v;
        this.size = size;
        this.location = location;
    }

    Expr(String op, Expr a, Expr b) {
        this(op, a, b, 0, 0, null);
    }

    /** A clock constraint c op e or a clock reset c = e (the compiler lets no other clock use through). */
    boolean clock() {
        return this.a != null && this.a.op.equals("clk");
    }

    boolean has(String kind) {
        return this.op.equals(kind) || this.a != null && this.a.has(kind) || this.b != null && this.b.has(kind);
    }

    int eval(int[] values, SystemLocation[] locations) throws CannotEvaluateException {
        switch (this.op) {
            case "num": return this.v;
            case "var": return values[this.address(values, locations)];
            case "loc": return locations[this.v] == this.location ? 1 : 0;
            case "!": return this.a.eval(values, locations) == 0 ? 1 : 0;
            case "neg": return -this.a.eval(values, locations);
            case "&&": return this.a.eval(values, locations) != 0 && this.b.eval(values, locations) != 0 ? 1 : 0;
            case "||": return this.a.eval(values, locations) != 0 || this.b.eval(values, locations) != 0 ? 1 : 0;
            case "=", "+=", "-=", "++", "--", "p++", "p--": return this.assign(values, locations);
            default:
        }
        int x = this.a.eval(values, locations);
        int y = this.b.eval(values, locations);
        switch (this.op) {
            case "+": return x + y;
            case "-": return x - y;
            case "*": return x * y;
            case "<": return x < y ? 1 : 0;
            case "<=": return x <= y ? 1 : 0;
            case ">": return x > y ? 1 : 0;
            case ">=": return x >= y ? 1 : 0;
            case "==": return x == y ? 1 : 0;
            case "!=": return x != y ? 1 : 0;
            default:
        }
        if (y == 0) {
            throw new CannotEvaluateException("Division by zero");
        }
        return this.op.equals("/") ? x / y : x % y;
    }

    private int address(int[] values, SystemLocation[] locations) throws CannotEvaluateException {
        if (this.size == 0) {
            return this.v;
        }
        int index = this.a.eval(values, locations);
        if (index < 0 || index >= this.size) {
            throw new CannotEvaluateException("Array index out of range: " + index);
        }
        return this.v + index;
    }

    /** Assignments and increments; the postfix ones (p++, p--) give the old value. */
    private int assign(int[] values, SystemLocation[] locations) throws CannotEvaluateException {
        int value = this.b == null ? 0 : this.b.eval(values, locations);
        int address = this.a.address(values, locations);
        int old = values[address];
        switch (this.op) {
            case "=": break;
            case "+=": value += old; break;
            case "-=": value = old - value; break;
            default: value = old + (this.op.endsWith("+") ? 1 : -1);
        }
        values[address] = value;
        return this.op.startsWith("p") ? old : value;
    }
}
