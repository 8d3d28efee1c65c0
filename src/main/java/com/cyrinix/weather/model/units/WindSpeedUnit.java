package com.cyrinix.weather.model.units;

/**
 * Wind speed units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum WindSpeedUnit {
    mps(0, "m/s"),
    kmh(1, "km/h"),
    mph(2, "mph");

    private final int value;
    private final String string;

    WindSpeedUnit(int value, String string) {
        this.value = value;
        this.string = string;
    }

    public int getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    public static WindSpeedUnit fromInt(int value) {
        return values()[value];
    }
}
