package com.talvitec.model.core2;

public class Location extends AbstractLocation {
    Location(Template template, String xpath, String name, int x, int y) {
        super(template, xpath, name, x, y);
    }
}
