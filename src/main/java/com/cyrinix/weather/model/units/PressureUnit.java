package com.cyrinix.weather.model.units;

/**
 * Pressure units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum PressureUnit {
    hPa(0, "hPa"),
    Pa(1, "Pa"),
    kPa(2, "kPa");

    private final int value;
    private final String string;

    PressureUnit(int value, String string) {
        this.value = value;
        this.string = string;
    }

    public int getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    public static PressureUnit fromInt(int value) {
        return values()[value];
    }
}
