/*
 * Estimates the moon's phase for a calendar date: it turns the date into a day count, subtracts a
 * fixed reference day, divides by the phase length and keeps only the fraction.
 */
package com.cyrinix.weather.calculator;

import java.util.Calendar;

public class MoonCalculator {
    public static final double MOON_PHASE_LENGTH = 29.530588853;

    public static double getPhase(Calendar c) {
        //calculates the moon phase (0-1, 0=new, 0.5 =full, 1=new)
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1; //jan=1, feb=2,...
        int day = c.get(Calendar.DAY_OF_MONTH);

        double r = year;

        // January and February count as the previous year because (12 - month) / 10 is integer
        // division: month 1 gives 1, month 2 gives 1 and month 3 gives 0.
        r -= Math.floor((12 - month) / 10);
        // Shifts months so March becomes 0, December 9, January 10 and February 11.
        month += 9;
        if (month >= 12)
            month = month - 12;
        double a = Math.floor((r + 4712) * 365.25);
        double b = Math.floor(r / 100 + 49);
        double g = Math.floor(b * 0.75) - 38;
        double ag = a + Math.floor(month * 30.6 + 0.5) + day + 59;
        if (ag > 2299160)
            ag = ag - g;
        double phaseDouble = (ag - 2451550.1) / MOON_PHASE_LENGTH;
        phaseDouble = phaseDouble - Math.floor(phaseDouble);

        if (phaseDouble < 0) phaseDouble++;

        return phaseDouble;
    }
}
