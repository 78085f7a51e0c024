package com.talvitec.model.core2;

/**
 * A named part of a template: a location or an edge.
 */
public abstract class TemplatePart extends Element {
    private final Template template;
    private final String name;

    TemplatePart(Template template, String xpath, String name) {
        super(xpath);
        this.template = template;
        this.name = name;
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
}
