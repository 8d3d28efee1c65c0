package com.cyrinix.weather.model.other;

/**
 * Date orders. getValue() is the position in declaration order: the settings store it, the
 * settings screen uses it as the spinner position, and it indexes R.array.yyyymmdd and
 * R.array.mmdd, whose entries follow this order. getString() is the pattern shown.
 */
public enum DateFormat {
    mdotd("yyyy.MM.dd"),
    mslashd("yyyy/MM/dd"),
    dslashm("dd/MM/yyyy");

    private final String string;

    DateFormat(String string) {
        this.string = string;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString() {
        return string;
    }

    public static DateFormat fromInt(int value) {
        return values()[value];
    }
}
