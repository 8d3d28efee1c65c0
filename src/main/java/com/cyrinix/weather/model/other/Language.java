package com.cyrinix.weather.model.other;

/**
 * Languages; getValue() is the position in declaration order and is what the settings store.
 */
public enum Language {
    korean,
    english;

    public int getValue() {
        return ordinal();
    }

    public static Language fromInt(int value) {
        return values()[value];
    }
}
