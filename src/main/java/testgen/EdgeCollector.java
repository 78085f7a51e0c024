/*
 * Visitor that appends to a caller-supplied list each edge whose source is the given location,
 * compared by identity.
 */
package testgen;

import com.talvitec.model.core2.AbstractLocation;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Edge;

import java.util.ArrayList;

final class EdgeCollector extends AbstractVisitor {
    private AbstractLocation location;
    private ArrayList edges;

    /**
     * The list is filled in place and read by the caller after the visit.
     */
    EdgeCollector(AbstractLocation location, ArrayList edges) {
        this.location = location;
        this.edges = edges;
    }

    @Override
    public final void visitEdge(Edge edge) {
        if (edge.getSource() == this.location) {
            this.edges.add(edge);
        }
    }
}
