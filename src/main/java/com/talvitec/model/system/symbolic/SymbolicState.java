/*
 * A state of symbolic simulation: the process locations and int values kept by the base state,
 * plus a clock zone in place of single clock values.
 */
package com.talvitec.model.system.symbolic;

import com.talvitec.model.system.AbstractState;
import com.talvitec.model.system.SystemLocation;

public class SymbolicState extends AbstractState {
    private final Polyhedron polyhedron;

    public SymbolicState(SystemLocation[] locations, int[] values, Polyhedron polyhedron) {
        super(locations, values);
        this.polyhedron = polyhedron;
    }

    public Polyhedron getPolyhedron() {
        return this.polyhedron;
    }
}
