package com.talvitec.model.core2;

public class Edge extends TemplatePart {
    private final AbstractLocation source;
    private final AbstractLocation target;

    Edge(Template template, String xpath, String name, AbstractLocation source, AbstractLocation target) {
        super(template, xpath, name);
        this.source = source;
        this.target = target;
    }

    public AbstractLocation getSource() {
        return this.source;
    }

    public AbstractLocation getTarget() {
        return this.target;
    }
}
