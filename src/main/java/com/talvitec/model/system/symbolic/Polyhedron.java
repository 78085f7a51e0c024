package com.talvitec.model.system.symbolic;

/**
 * A clock zone as a difference-bound matrix: dbm[i][j] is the upper bound of clock_i - clock_j,
 * clock 0 being the constant 0, and Integer.MAX_VALUE when there is no bound.
 */
public class Polyhedron {
    private final int[][] dbm;

    public Polyhedron(int[][] dbm) {
        this.dbm = dbm;
    }

    public int[][] getDBM() {
        return this.dbm;
    }
}
