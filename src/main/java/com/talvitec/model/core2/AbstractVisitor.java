package com.talvitec.model.core2;

/**
 * Visits the parts of a template. Each visit method does nothing unless it is overridden.
 */
public abstract class AbstractVisitor {
    public void visitEdge(Edge edge) {
    }
}
