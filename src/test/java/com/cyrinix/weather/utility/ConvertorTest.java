/*
 * Robolectric tests of the static Convertor helpers: unit conversion driven by the units set on
 * the SettingManager singleton, clock and date text for a zone offset string, folding condition
 * codes onto background drawables that exist, and degrees into compass sectors. Each conversion
 * reads whichever unit was set just before it.
 */
package com.cyrinix.weather.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.units.PressureUnit;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.model.units.VisibilityUnit;
import com.cyrinix.weather.model.units.WindSpeedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsMetricValuesToTheChosenUnits() {
        SettingManager s = SettingManager.getInstance();
        s.setTempUnit(TempUnit.Celsius);
        // -3.7 is cut toward zero to -3, not rounded.
        String shown = Convertor.convertTemp(20) + " " + Convertor.convertTemp(-3.7f);
        s.setTempUnit(TempUnit.Fahrenheit);
        // The Fahrenheit results stay out of shown; 20 gives 68, and -3.7 × 1.8 + 32 = 25.34 gives
        // 25.
        assertEquals("20 -3 68 25", shown + " " + Convertor.convertTemp(20) + " " + Convertor.convertTemp(-3.7f));
        for (PressureUnit unit : PressureUnit.values()) {
            s.setPressureUnit(unit);
            shown += " " + Convertor.convertPressure(1013.6f);
        }
        for (VisibilityUnit unit : VisibilityUnit.values()) {
            s.setVisibilityUnit(unit);
            shown += " " + Convertor.convertVisibility(2500);
        }
        // Pressure 1013.6 shows as 1013, as the float times 100 and as 101; visibility 2500 shows
        // as 2500 and as 2.
        assertEquals("20 -3 1013 " + 1013.6f * 100.0f + " 101 2500 2", shown);
        float[] wind = new float[3];
        for (WindSpeedUnit unit : WindSpeedUnit.values()) {
            s.setWindSpeedUnit(unit);
            // getValue must give 0, 1 or 2 to fit the array; 5 gives 5, 5 × 3.6 = 18 and about
            // 11.1847.
            wind[unit.getValue()] = Convertor.convertWindSpeedNum(5);
        }
        assertArrayEquals(new float[]{5, 18, 11.1847f}, wind, 0.001f);
    }

    @Test
    public void formatsTimesInThePlacesZone() {
        long t = 1700000000; // 2023-11-14 22:13:20 UTC
        // 22:13 UTC plus 9 hours is 07:13 the next day, minus 5 is 17:13, and plus 5:30 is 03:43.
        assertEquals("07:13 AM 05:13 PM 03:43 AM", Convertor.getTimeWithTimezone(t, "+9") + " " + Convertor.getTimeWithTimezone(t, "-5")
                + " " + Convertor.getTimeWithTimezone(t, "+5:30"));
        // The +9 shift crosses midnight into Wednesday the 15th.
        assertEquals("Wednesday 15 Tuesday 14", Convertor.getWeekdayWithTimezone(t, "+9") + " " + Convertor.getDayWithTimezone(t, "+9", context)
                + " " + Convertor.getWeekdayWithTimezone(t, "-5") + " " + Convertor.getDayWithTimezone(t, "-5", context));
        String shown = "";
        for (int format = 0; format < 3; format++) shown += Convertor.getMonthDayWithTimezone(t, "+9", context, format) + " ";
        assertEquals("11.15 11/15 15/11 ", shown);
        // These parse plain date strings with no zone shift.
        assertEquals("Wednesday 00:00 23:00 11/16", Convertor.getWeekdayFromDate("2023-11-15") + " " + Convertor.getTime24FromDtString("2023-11-16T00:00")
                + " " + Convertor.getHourFromDtString("2023-11-15T23:00", context) + " " + Convertor.getSimpleMonthDayFromDtString("2023-11-16T00:00"));
    }

    @Test
    public void groupsConditionCodesIntoBackgroundsThatExist() {
        String[] codes = "d300 n600 d411 n431 d322 n440 n400 d400".split(" ");
        String shown = "";
        for (String code : codes) shown += Convertor.getBackground(code) + " ";
        // n400 folds to n200 while d400 is kept, so day and night codes can fold differently.
        assertEquals("d200 n500 d210 n220 d212 n240 n200 d400 ", shown);
        for (String code : "000 100 200 210 211 212 220 221 222 240 300 310 311 312 320 321 322 340 400 410 411 412 420 421 422 430 431 432 440 500 600".split(" ")) {
            for (String dayOrNight : new String[]{"d", "n"}) {
                // A zero resource id would mean no b-prefixed drawable exists for that code.
                assertNotEquals(dayOrNight + code, 0, ImageManager.getResId("b" + Convertor.getBackground(dayOrNight + code), Drawable.class));
            }
        }
    }

    @Test
    public void turnsDegreesIntoSixteenSectors() {
        String shown = "";
        // Sectors span 22.5 degrees centred on each direction: 11.25 starts NNE, and 348.75 wraps
        // to N.
        for (float degree : new float[]{0, 11.2f, 11.25f, 90, 191.25f, 348.7f, 348.75f, 359.9f}) shown += Convertor.degToWindDirection(degree, context) + " ";
        assertEquals("N N NNE E SSW NNW N N ", shown);
    }
}
