package com.cyrinix.weather.model.units;

/**
 * Distance units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum VisibilityUnit {
    m("m"),
    km("km");

    private final String string;

    VisibilityUnit(String string) {
        this.string = string;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString() {
        return string;
    }

    public static VisibilityUnit fromInt(int value) {
        return values()[value];
    }
}
