/*
 * Checks MoonCalculator.getPhase against known full and new moons. Full moons must be within 0.05
 * of 0.5. New moons must lie in [0, 1) and within 0.05 of either end of the cycle.
 */
package com.cyrinix.weather.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.GregorianCalendar;

public class MoonCalculatorTest {
    private static double phase(int[] date) {
        // Dates are written with 1-based months and converted to Calendar's 0-based months.
        return MoonCalculator.getPhase(new GregorianCalendar(date[0], date[1] - 1, date[2]));
    }

    @Test
    public void phaseIsNearHalfAtFullMoonsAndNearZeroOrOneAtNewMoons() {
        // Full and new moons (UTC dates), in January, February and later months.
        int[][] full = {{2024, 1, 25}, {2024, 2, 24}, {2024, 3, 25}, {2023, 8, 31}, {2000, 1, 21}};
        int[][] fresh = {{2024, 1, 11}, {2024, 2, 9}, {2024, 4, 8}, {2023, 12, 12}, {2000, 1, 6}};
        for (int[] d : full) assertEquals(0.5, phase(d), 0.05);
        for (int[] d : fresh) {
            // A phase must stay inside [0, 1).
            assertTrue(phase(d) >= 0 && phase(d) < 1);
            // IEEEremainder by 1 folds 0.97 to -0.03, so a new moon just before or after the wrap
            // both pass.
            assertEquals(0, Math.IEEEremainder(phase(d), 1), 0.05);
        }
    }
}
