package com.cyrinix.weather.model.other;

import android.content.Context;

/**
 * How often UpdateService refreshes: every hour or every two hours. getValue() is the position in
 * declaration order (stored in the settings and used as the spinner position).
 */
public enum RefreshPeriod {
    one(1),
    two(2);

    private final int hours;

    RefreshPeriod(int hours) {
        this.hours = hours;
    }

    public int getValue() {
        return ordinal();
    }

    public String getString(Context context) {
        return String.format(context.getResources().getConfiguration().getLocales().get(0), "%d h", hours);
    }

    public static RefreshPeriod fromInt(int value) {
        return values()[value];
    }
}
