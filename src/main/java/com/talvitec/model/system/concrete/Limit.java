package com.talvitec.model.system.concrete;

import java.math.BigDecimal;

/**
 * One end of a delay window. A null value is no bound; a strict limit excludes its value.
 */
public class Limit {
    private final BigDecimal value;
    private final boolean strict;

    public Limit(BigDecimal value, boolean strict) {
        this.value = value;
        this.strict = strict;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public boolean isStrict() {
        return this.strict;
    }
}
