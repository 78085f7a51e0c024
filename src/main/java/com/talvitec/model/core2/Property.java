package com.talvitec.model.core2;

/**
 * A named text of a model element. Its XPath is the element path in the model file, for example
 * /document/template[1]/location[2]/testcodeEnter.
 */
public class Property {
    private final String xpath;
    String value;

    Property(String xpath, String value) {
        this.xpath = xpath;
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public String getXPath() {
        return this.xpath;
    }
}
