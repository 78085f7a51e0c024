package com.talvitec.model.system.concrete;

import com.talvitec.model.system.AbstractState;
import com.talvitec.model.system.SystemLocation;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * A concrete state: locations, int values, clock values (the reference clock at index 0) and the
 * global time. Its invariant is the longest delay the locations allow.
 */
public class ConcreteState extends AbstractState {
    private final BigDecimal[] clocks;
    private final BigDecimal time;
    private final Limit invariant;

    public ConcreteState(SystemLocation[] locations, int[] values, BigDecimal[] clocks, BigDecimal time, Limit invariant) {
        super(locations, values);
        this.clocks = clocks;
        this.time = time;
        this.invariant = invariant;
    }

    public BigDecimal[] getClockValues() {
        return this.clocks;
    }

    public BigDecimal getTime() {
        return this.time;
    }

    public Limit getInvariant() {
        return this.invariant;
    }

    public String traceFormat() {
        return "(" + String.join(" ", Arrays.stream(this.getLocations()).map(String::valueOf).toArray(String[]::new)) + ") values " + Arrays.toString(this.getVariableValues()) + " clocks " + Arrays.toString(this.clocks) + " time " + this.time;
    }
}
