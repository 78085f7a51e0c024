package testgen;

import com.talvitec.model.system.AbstractState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.math.BigDecimal;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The values of a state, a row each: the visible variables, then the clocks. A value that differs
 * in the state compared with is red. A null state keeps the rows.
 */
public class VariableTree extends JTree {
    /** One flag per variable, then (concrete simulator) one per clock. */
    public boolean[] visible;
    private TalvitecSystem system;

    public VariableTree() {
        super(new DefaultMutableTreeNode());
        this.setRootVisible(false);
    }

    public void setSystem(TalvitecSystem system, boolean[] visible) {
        this.system = system;
        this.visible = visible;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (int i = 0; i < system.getNoOfVariables(); ++i) {
            if (visible[i]) {
                root.add(new DefaultMutableTreeNode(system.getVariableName(i)));
            }
        }
        this.setModel(new DefaultTreeModel(root));
    }

    /** Variables and the zone: each clock's range, and with fullDBM its bounded differences. */
    public void setState(SymbolicState state, SymbolicState other, boolean fullDBM, boolean[] visible) {
        if (state != null) {
            DefaultMutableTreeNode root = this.variables(state, other, visible);
            int[][] dbm = state.getPolyhedron().getDBM();
            // clock 0 is the constant 0: dbm[c][0] bounds c from above, -dbm[0][c] from below
            for (int c = 1; c < dbm.length; ++c) {
                root.add(new DefaultMutableTreeNode(this.system.getClockName(c) + " in [" + -dbm[0][c] + ", " + (dbm[c][0] == Integer.MAX_VALUE ? "\u221e)" : dbm[c][0] + "]")));
                for (int j = 1; j < dbm.length && fullDBM; ++j) {
                    if (j != c && dbm[c][j] != Integer.MAX_VALUE) {
                        root.add(new DefaultMutableTreeNode(this.system.getClockName(c) + " - " + this.system.getClockName(j) + " <= " + dbm[c][j]));
                    }
                }
            }
            this.setModel(new DefaultTreeModel(root));
        }
    }

    /** Variables, the visible clocks (flag getNoOfVariables() + i for clock i) and the time. */
    public void showState(ConcreteState state, ConcreteState other, boolean[] visible) {
        if (state != null) {
            DefaultMutableTreeNode root = this.variables(state, other, visible);
            BigDecimal[] clocks = state.getClockValues();
            // clock 0 is the reference clock, always 0
            for (int i = 1; i < clocks.length; ++i) {
                if (visible[this.system.getNoOfVariables() + i]) {
                    root.add(this.row(this.system.getClockName(i), clocks[i], other == null ? null : other.getClockValues()[i]));
                }
            }
            root.add(new DefaultMutableTreeNode("time = " + state.getTime()));
            this.setModel(new DefaultTreeModel(root));
        }
    }

    public void clear() {
        this.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    private DefaultMutableTreeNode variables(AbstractState state, AbstractState other, boolean[] visible) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        int[] values = state.getVariableValues();
        for (int i = 0; i < values.length; ++i) {
            if (visible[i]) {
                root.add(this.row(this.system.getVariableName(i), values[i], other == null ? null : other.getVariableValues()[i]));
            }
        }
        return root;
    }

    private DefaultMutableTreeNode row(String name, Object value, Object otherValue) {
        // the cell renderer is a label, which shows HTML
        return new DefaultMutableTreeNode((otherValue == null || otherValue.equals(value) ? "" : "<html><font color=red>") + name + " = " + value);
    }
}
