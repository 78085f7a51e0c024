package com.talvitec.model.system;

import com.talvitec.model.core2.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * One process of a system, made from a template and named like it. Its edges are listed in the
 * template's edge order.
 */
public class Process {
    private final int index;
    private final String name;
    private final Template template;
    private final List<SystemEdgeSelect> edges = new ArrayList<>();

    public Process(int index, String name, Template template) {
        this.index = index;
        this.name = name;
        this.template = template;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public Template getTemplate() {
        return this.template;
    }

    /**
     * A process names its template's own variables in the system (Process.name), so it is its
     * own translator.
     */
    public Process getTranslator() {
        return this;
    }

    public List<SystemEdgeSelect> getEdges() {
        return this.edges;
    }
}
