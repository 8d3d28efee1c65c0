package com.cyrinix.weather.model.other;

/**
 * Date orders. getValue() is the position in declaration order: the settings store it, the
 * settings screen uses it as the spinner position, and it indexes R.array.yyyymmdd and
 * R.array.mmdd, whose entries follow this order. getString() is the pattern shown.
 */
public enum DateFormat {
    mdotd(0, "yyyy.MM.dd"),
    mslashd(1, "yyyy/MM/dd"),
    dslashm(2, "dd/MM/yyyy");

    private final int value;
    private final String string;

    DateFormat(int value, String string) {
        this.value = value;
        this.string = string;
    }

    public int getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    public static DateFormat fromInt(int value) {
        return values()[value];
    }
}
