package com.cyrinix.weather.model.units;

/**
 * Wind speed units. getValue() is the position in declaration order: the settings store it
 * and the settings screen uses it as the spinner position. getString() is the label shown.
 */
public enum WindSpeedUnit {
    mps("m/s"),
    kmh("km/h"),
    mph("mph");

    private final String string;

    WindSpeedUnit(String string) {
        this.string = string;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString() {
        return string;
    }

    public static WindSpeedUnit fromInt(int value) {
        return values()[value];
    }
}
