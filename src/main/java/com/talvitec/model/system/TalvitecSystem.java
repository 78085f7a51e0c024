/*
 * Holds a compiled model's document with its processes, variable names and clock names, and hands
 * them out by index or as whole lists. A variable or clock index is simply a position in these
 * lists.
 */
package com.talvitec.model.system;

import com.talvitec.model.core2.Document;

import java.util.List;

/**
 * A compiled model: its processes, its int variables (globals first, template-local ones named
 * Process.name, array elements a[0], a[1], ...) and its clocks, the reference clock at index 0.
 */
public class TalvitecSystem {
    private final Document document;
    private final List<Process> processes;
    private final List<String> variables;
    private final List<String> clocks;

    public TalvitecSystem(Document document, List<Process> processes, List<String> variables, List<String> clocks) {
        this.document = document;
        this.processes = processes;
        this.variables = variables;
        this.clocks = clocks;
    }

    public Document getDocument() {
        return this.document;
    }

    /**
     * Counts come straight from the list sizes; an index at or past a count makes List.get throw.
     */
    public int getNoOfProcesses() {
        return this.processes.size();
    }

    public Process getProcess(int index) {
        return this.processes.get(index);
    }

    public int getNoOfVariables() {
        return this.variables.size();
    }

    public String getVariableName(int index) {
        return this.variables.get(index);
    }

    /**
     * The list given to the constructor is kept and returned as is, so a change made through it
     * shows in getNoOfVariables and getVariableName too.
     */
    public List<String> getVariables() {
        return this.variables;
    }

    public int getNoOfClocks() {
        return this.clocks.size();
    }

    public String getClockName(int index) {
        return this.clocks.get(index);
    }

    /**
     * Same list as held, not a copy, like getVariables.
     */
    public List<String> getClockNames() {
        return this.clocks;
    }
}
