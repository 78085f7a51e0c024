/*
 * Orders system edges by the search layer stored for their model edge, deepest layer first,
 * breaking ties between distinct edges by hash code.
 */
package testgen;

import com.talvitec.model.system.SystemEdge;

import java.util.Comparator;
import java.util.HashMap;

final class EdgeOrderComparator implements Comparator {
    private HashMap order;

    EdgeOrderComparator(HashMap order) {
        this.order = order;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        SystemEdge edge1 = (SystemEdge) o1;
        SystemEdge edge2 = (SystemEdge) o2;
        // An edge whose source the search did not reach has no layer and comes last.
        int p1 = ((Integer) this.order.getOrDefault(edge1.getEdge(), -1)).intValue();
        int p2 = ((Integer) this.order.getOrDefault(edge2.getEdge(), -1)).intValue();
        if (p1 == p2) {
            if (edge1 == edge2) {
                return 0;
            }
            return edge2.hashCode() - edge1.hashCode();
        }
        // Descending: layers 3 and 1 give -2, so the layer-3 edge sorts before the layer-1 edge.
        return p2 - p1;
    }
}
