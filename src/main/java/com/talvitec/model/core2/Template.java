package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.List;

public class Template extends Element {
    private final Document document;
    private final String name;
    final List<Location> locations = new ArrayList<>();
    final List<Edge> edges = new ArrayList<>();
    Location initial;

    Template(Document document, String xpath, String name) {
        super(xpath);
        this.document = document;
        this.name = name;
    }

    @Override
    public Document getDocument() {
        return this.document;
    }

    public String getName() {
        return this.name;
    }

    public List<Location> getLocations() {
        return this.locations;
    }

    public List<Edge> getEdges() {
        return this.edges;
    }

    /**
     * Returns the location marked initial, or null when there is none.
     */
    public Location findInitialLocation() {
        return this.initial;
    }

    /**
     * Hands every edge to the visitor, in model order.
     */
    public void acceptSafe(AbstractVisitor visitor) {
        for (Edge edge : this.edges) {
            visitor.visitEdge(edge);
        }
    }
}
