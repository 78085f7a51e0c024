package com.talvitec.model.core2;

/**
 * A query formula with the name it is listed under.
 */
public class Query {
    private final String formula;
    private final String name;

    public Query(String formula, String name) {
        this.formula = formula;
        this.name = name;
    }

    public String getFormula() {
        return this.formula;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name == null || this.name.isEmpty() ? this.formula : this.name;
    }
}
