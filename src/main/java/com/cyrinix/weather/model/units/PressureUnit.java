package com.cyrinix.weather.model.units;

/**
 * Pressure units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum PressureUnit {
    hPa("hPa"),
    Pa("Pa"),
    kPa("kPa");

    private final String string;

    PressureUnit(String string) {
        this.string = string;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString() {
        return string;
    }

    public static PressureUnit fromInt(int value) {
        return values()[value];
    }
}
