package com.talvitec.model.system;

/**
 * What symbolic and concrete states share: one location per process and the int variable
 * values, in system order.
 */
public abstract class AbstractState {
    private final SystemLocation[] locations;
    private final int[] values;

    protected AbstractState(SystemLocation[] locations, int[] values) {
        this.locations = locations;
        this.values = values;
    }

    public SystemLocation[] getLocations() {
        return this.locations;
    }

    public int[] getVariableValues() {
        return this.values;
    }
}
