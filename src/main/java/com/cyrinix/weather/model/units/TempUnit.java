package com.cyrinix.weather.model.units;

/**
 * Temperature units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum TempUnit {
    Celsius(0, "°C"),
    Fahrenheit(1, "°F");

    private final int value;
    private final String string;

    TempUnit(int value, String string) {
        this.value = value;
        this.string = string;
    }

    public int getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    public static TempUnit fromInt(int value) {
        return values()[value];
    }
}
