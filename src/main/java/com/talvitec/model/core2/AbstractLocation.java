package com.talvitec.model.core2;

/**
 * A place of a template that edges start from and lead to, drawn at (x, y).
 */
public abstract class AbstractLocation extends Element {
    private final Template template;
    private final String name;
    private final int x;
    private final int y;

    AbstractLocation(Template template, String xpath, String name, int x, int y) {
        super(xpath);
        this.template = template;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    @Override
    public Document getDocument() {
        return this.template.getDocument();
    }

    public Template getTemplate() {
        return this.template;
    }

    public String getName() {
        return this.name;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }
}
