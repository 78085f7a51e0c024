package com.talvitec.model.core2;

public class Edge extends Element {
    private final Template template;
    private final String name;
    private final AbstractLocation source;
    private final AbstractLocation target;

    Edge(Template template, String xpath, String name, AbstractLocation source, AbstractLocation target) {
        super(xpath);
        this.template = template;
        this.name = name;
        this.source = source;
        this.target = target;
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

    public AbstractLocation getSource() {
        return this.source;
    }

    public AbstractLocation getTarget() {
        return this.target;
    }
}
