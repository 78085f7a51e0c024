package com.talvitec.model.core2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A part of the model that holds properties. Setting a property counts as a change of the
 * document it belongs to.
 */
public abstract class Element {
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final String xpath;

    Element(String xpath) {
        this.xpath = xpath;
    }

    public abstract Document getDocument();

    public Property getProperty(String name) {
        return this.properties.get(name);
    }

    /**
     * A property the element does not have reads as empty text.
     */
    public Object getPropertyValue(String name) {
        Property property = this.properties.get(name);
        return property == null ? "" : property.getValue();
    }

    public void setProperty(String name, String value) {
        this.properties.computeIfAbsent(name, n -> new Property(this.xpath + "/" + n, null)).value = value;
        this.getDocument().changed();
    }

    void putProperty(String name, String value) {
        this.properties.put(name, new Property(this.xpath + "/" + name, value));
    }
}
