package com.talvitec.model.system;

import com.talvitec.model.core2.Edge;

/**
 * A model edge as it stands in one process; its index is its place in the process's edges.
 */
public class SystemEdge {
    private final Process process;
    private final int index;
    private final Edge edge;

    public SystemEdge(Process process, int index, Edge edge) {
        this.process = process;
        this.index = index;
        this.edge = edge;
    }

    public Process getProcess() {
        return this.process;
    }

    public int getIndex() {
        return this.index;
    }

    public Edge getEdge() {
        return this.edge;
    }

    public String getProcessName() {
        return this.process.getName();
    }

    /**
     * Process.edge, or Process.source->target for an edge without a name.
     */
    @Override
    public String toString() {
        String name = this.edge.getName();
        if (name == null || name.isEmpty()) {
            name = this.edge.getSource().getName() + "->" + this.edge.getTarget().getName();
        }
        return this.getProcessName() + "." + name;
    }
}
