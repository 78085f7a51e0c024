package testgen;

import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.symbolic.SymbolicTransition;
import com.talvitec.plugin.Repository;

import java.util.ArrayList;

/**
 * Which edges of the repository's system the recorded transitions have taken. Edges are known by
 * process and edge index, so transitions of another compile of the same model count too.
 */
public class Coverage {
    private final Repository repository;
    /** When set, the flags are sized afresh from the repository's system on the next use. */
    public boolean pending;
    public boolean[] visited;
    public int covered;
    public boolean done;
    private int[] offsets;

    public Coverage(Repository repository) {
        this(false, repository);
    }

    /**
     * A deferred coverage waits for its first use before it looks at the system.
     */
    public Coverage(boolean deferred, Repository repository) {
        this.repository = repository;
        if (!deferred) {
            this.update();
        }
    }

    private void update() {
        if (!this.pending && this.visited != null) {
            return;
        }
        this.pending = false;
        TalvitecSystem system = (TalvitecSystem) this.repository.get();
        this.offsets = new int[system.getNoOfProcesses()];
        int count = 0;
        for (int i = 0; i < this.offsets.length; ++i) {
            this.offsets[i] = count;
            count += system.getProcess(i).getEdges().size();
        }
        this.visited = new boolean[count];
        this.covered = 0;
        this.done = count == 0;
    }

    private int indexOf(SystemEdge edge) {
        return this.offsets[edge.getProcess().getIndex()] + edge.getIndex();
    }

    public void record(SymbolicTransition transition) {
        this.update();
        if (transition.getEdges() == null) {
            return;
        }
        for (SystemEdgeSelect edge : transition.getEdges()) {
            int index = this.indexOf(edge);
            if (!this.visited[index]) {
                this.visited[index] = true;
                ++this.covered;
            }
        }
        this.done = this.covered == this.visited.length;
    }

    public boolean isCovered(SystemEdge edge) {
        this.update();
        return this.visited[this.indexOf(edge)];
    }

    /**
     * Returns the indices of the transitions that take at least one edge not yet covered.
     */
    public ArrayList uncoveredChoices(ArrayList transitions) {
        ArrayList indices = new ArrayList();
        for (int i = 0; i < transitions.size(); ++i) {
            for (SystemEdgeSelect edge : ((SymbolicTransition) transitions.get(i)).getEdges()) {
                if (!this.isCovered(edge)) {
                    indices.add(i);
                    break;
                }
            }
        }
        return indices;
    }

    @Override
    public String toString() {
        this.update();
        return this.covered + "/" + this.visited.length;
    }
}
