package com.cyrinix.weather.model.units;

/**
 * Temperature units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum TempUnit {
    Celsius("°C"),
    Fahrenheit("°F");

    private final String string;

    TempUnit(String string) {
        this.string = string;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString() {
        return string;
    }

    public static TempUnit fromInt(int value) {
        return values()[value];
    }
}
