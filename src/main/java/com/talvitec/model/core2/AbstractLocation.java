package com.talvitec.model.core2;

/**
 * A place of a template that edges start from and lead to, drawn at (x, y).
 */
public abstract class AbstractLocation extends TemplatePart {
    private final int x;
    private final int y;

    AbstractLocation(Template template, String xpath, String name, int x, int y) {
        super(template, xpath, name);
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }
}
