package com.cyrinix.weather.model.other;

/**
 * Languages; getValue() is the position in declaration order and is what the settings store.
 */
public enum Language {
    korean(0),
    english(1);

    private final int value;

    Language(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Language fromInt(int value) {
        return values()[value];
    }
}
