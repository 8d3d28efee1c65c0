package com.cyrinix.weather.model.units;

/**
 * Distance units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum VisibilityUnit {
    m(0, "m"),
    km(1, "km");

    private final int value;
    private final String string;

    VisibilityUnit(int value, String string) {
        this.value = value;
        this.string = string;
    }

    public int getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    public static VisibilityUnit fromInt(int value) {
        return values()[value];
    }
}
