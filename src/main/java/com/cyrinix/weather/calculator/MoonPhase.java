package com.cyrinix.weather.calculator;

/**
 * The eight phases of the moon, in the order of MoonCalculator's phase (0 new moon, 0.5 full).
 */
public enum MoonPhase {
    NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL_MOON, WANING_GIBBOUS, LAST_QUARTER, WANING_CRESCENT;

    public static MoonPhase fromInt(int value) {
        return values()[value];
    }
}
