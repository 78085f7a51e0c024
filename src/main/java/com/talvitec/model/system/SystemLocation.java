/*
 * Pairs a process with one of its locations, so a state's location can be printed as the process
 * name, a dot and the location name.
 */
package com.talvitec.model.system;

import com.talvitec.model.core2.Location;

public class SystemLocation {
    private final Process process;
    private final Location location;

    public SystemLocation(Process process, Location location) {
        this.process = process;
        this.location = location;
    }

    public Process getProcess() {
        return this.process;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getProcessName() {
        return this.process.getName();
    }

    @Override
    public String toString() {
        return this.getProcessName() + "." + this.location.getName();
    }
}
