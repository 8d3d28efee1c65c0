/*
 * Robolectric tests for the detail screens (daily, hourly, pollution, sun, sun and moon,
 * satellite) and for settings. Each test saves fixture places, opens a screen with open(), and
 * compares what is shown with values worked out from the same model data. Tests compare the app's
 * own formulas and resources against the model, not fixed strings. Times are formatted in the
 * forecast's time-zone offset through zoned(). The static helpers at the end hold the shared
 * steps: opening a screen, clicking by label, reading text, comparing drawables and reading donut
 * progress.
 */
package com.cyrinix.weather.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.R;
import com.cyrinix.weather.calculator.MoonCalculator;
import com.cyrinix.weather.custom.SunView;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.Forecast.HourlyData;
import com.cyrinix.weather.model.gmaps.GeometryLocationData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.utility.Convertor;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void dailyShowsTodayAndOneRowPerDay() throws Exception {
        LocationWeatherData place = Fixtures.savePlace("Seoul").getLocationWeatherData();
        ForecaData foreca = place.getForecaData();
        String tz = foreca.getLocation().getTzdiff(), before = zoned("hh:mm a", tz, now());
        SettingManager.getInstance().setTempUnit(TempUnit.Celsius);
        DailyActivity a = open(DailyActivity.class);
        DailyData today = foreca.getDaily()[0];

        assertEquals(zoned("yyyy.MM.dd", tz, now()), text(a, R.id.date));
        assertTrue(text(a, R.id.downtime).equals(before) || text(a, R.id.downtime).equals(zoned("hh:mm a", tz, now())));
        // Drawables loaded from the same resource share a ConstantState, so assertSame checks that
        // the icon is the resource named "i" plus today's weather code.
        assertSame(art(a, "i" + today.getS()), ((ImageView) a.findViewById(R.id.weather)).getDrawable().getConstantState());
        // The weather description is the string resource whose name is the weather code itself.
        assertEquals(a.getString(a.getResources().getIdentifier(today.getS(), "string", a.getPackageName())), text(a, R.id.weatherapprox));
        String[] shown = {text(a, R.id.temperature), text(a, R.id.mintemp), text(a, R.id.maxtemp), text(a, R.id.windspeed), text(a, R.id.tvuv)};
        // The big temperature is today's maximum without a unit. Wind speed is cast to float
        // before it is joined to the text, so the expected text uses float formatting, for example
        // 3.0m/s.
        assertArrayEquals(new String[]{"" + today.getTx(), today.getTn() + "°C", today.getTx() + "°C", (float) today.getWs() + "m/s", "" + today.getUv()}, shown);
        float[] m = new float[9];
        ((ImageView) a.findViewById(R.id.pointer)).getImageMatrix().getValues(m);
        // For a rotation matrix, MSKEW_Y is the sine and MSCALE_X the cosine, so atan2 gives the
        // pointer's angle in degrees. IEEEremainder by 360 folds, for example, 359.8 against a
        // wind direction of 0 to -0.2, which is within the 0.5 tolerance.
        assertEquals(0, Math.IEEEremainder(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) - today.getWd(), 360), 0.5);
        // Sunrise and sunset come from the current weather, not from the daily forecast, but are
        // shown in the forecast's time-zone offset.
        assertEquals(zoned("hh:mm a", tz, place.getCurrent().getSys().getSunrise()), text(a, R.id.ilchul));
        assertEquals(zoned("hh:mm a", tz, place.getCurrent().getSys().getSunset()), text(a, R.id.ilmol));
        assertEquals(foreca.getDaily().length, ((AdapterView<?>) a.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void hourlyChartsEachHourBetweenTwoBlankEndsAndListsItsRows() throws Exception {
        HourlyData[] hourly = Fixtures.savePlace("Busan").getLocationWeatherData().getForecaData().getHourly();
        SettingManager.getInstance().setTempUnit(TempUnit.Fahrenheit);
        HourlyActivity a = open(HourlyActivity.class);

        LineChart chart = a.findViewById(R.id.dayChart);
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        int n = hourly.length;
        // The n hourly values get one blank point added at each end, so the chart has n + 2 x
        // values and entries.
        assertEquals(n + 2, chart.getData().getXVals().size());
        assertEquals(n + 2, set.getEntryCount());
        for (int i = 0; i < n + 2; i++) {
            Entry e = set.getEntryForIndex(i);
            boolean end = i == 0 || i > n; // a blank end: its neighbour plus 0 to 5
            assertEquals(i, e.getXIndex());
            // Entry i maps to hourly[i - 1], clamped to 0..n-1, so the end at i = 0 reuses
            // hourly[0] and the end at i = n + 1 reuses hourly[n - 1]. Celsius is converted as
            // t*9/5+32. An end point is expected at its neighbour plus 2.5, with a tolerance of
            // 2.5, which covers 0 to 5 above it. For example, t = 20 gives 68, so an end must lie
            // between 68 and 73.
            assertEquals(hourly[Math.max(0, Math.min(n - 1, i - 1))].getT() * 9f / 5f + 32f + (end ? 2.5 : 0), e.getVal(), end ? 2.5 : 0.01);
        }
        AdapterView<?> list = a.findViewById(R.id.listview);
        assertEquals(n, list.getAdapter().getCount());
        for (int i = 0; i < n; i++) {
            // Passing a null convertView makes the adapter build a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            String dt = hourly[i].getDt();
            TextView date = row.findViewById(R.id.date);
            // The first row reads "Today". A row whose time is T00:00 shows month/day taken from
            // characters 5-7 and 8-10 of the yyyy-MM-ddTHH:mm string. Every other row shows
            // nothing.
            String day = i == 0 ? "Today" : dt.endsWith("T00:00") ? dt.substring(5, 7) + "/" + dt.substring(8, 10) : "";
            // A hidden date view counts as empty text. The first row's time reads "NOW", and the
            // temperature is truncated to a whole Fahrenheit degree.
            assertEquals(day + " " + (i == 0 ? "NOW" : dt.substring(11)) + " " + (int) (hourly[i].getT() * 9f / 5f + 32f) + "°F",
                    (date.getVisibility() == View.VISIBLE ? date.getText() : "") + " " + ((TextView) row.findViewById(R.id.time)).getText()
                            + " " + ((TextView) row.findViewById(R.id.temperature)).getText());
        }
    }

    @Test
    public void pollutionShowsUvOzoneAndAirOfTheSavedPlaceThenTheAqiOfHere() throws Exception {
        AllData place = Fixtures.savePlace("Seoul");
        PollutionActivity a = open(PollutionActivity.class);
        // Maps UV 0..11 onto a score from 100 down to 0, for example UV 5 gives 600/11.0 = 54.5,
        // truncated to 54.
        int uv = place.getLocationWeatherData().getForecaData().getCc().getUv(), uvScore = (int) ((11 - uv) * 100 / 11.0f);
        float o3 = place.getO3Data().getData();
        // The app's weather task fetches no AQI for a saved place: the air is rated on the AQI's
        // lower-is-better scale as 100 minus the average of the ozone and UV scores.
        int air = 100 - ((int) o3 / 5 + uvScore) / 2;
        String[] shown = {text(a, R.id.tv_uv), text(a, R.id.tv_uv_rating), text(a, R.id.tvozone), text(a, R.id.tv_ozone_rating),
                text(a, R.id.tvair), text(a, R.id.tv_total_rating)};
        // The ozone score is o3/5 on the same higher-is-better scale. The air value reads "0"
        // because a saved place has no AQI.
        assertArrayEquals(new String[]{"" + uv, a.getRating(uvScore), String.format("%.1f", o3), a.getRating((int) o3 / 5), "0",
                a.getAQIAVRating(air)}, shown);
        // The donuts show UV, 350 minus ozone, and 100 minus the air rating.
        assertArrayEquals(new int[]{uv, 350 - (int) o3, 100 - air}, donuts(a));

        // Sets a GPS fix, then waits until DataManager has resolved it into a current location
        // before the screen is asked to use it.
        Location here = new Location("gps");
        here.setLatitude(35.18);
        here.setLongitude(129.07);
        DataManager.getInstance().setMyLocation(here, false);
        Fixtures.idleUntil(() -> DataManager.getInstance().getCurrentLocation() != null);
        // The position button switches the screen to the located place, and idle runs the redraw.
        a.findViewById(R.id.setposition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int aqi = DataManager.getInstance().getCurrentLocation().getAqiCnData().getData().getAqi();
        // Here the raw AQI is shown and rated on AQI/5.
        assertEquals(aqi + " " + a.getAQIAVRating(aqi / 5), text(a, R.id.tvair) + " " + text(a, R.id.tv_total_rating));
        // The air donut caps AQI/5 at 100, so it never goes below 0.
        assertEquals(100 - Math.min(aqi / 5, 100), donuts(a)[2]);
        // Cleared so later tests do not inherit the located place.
        DataManager.getInstance().setCurrentLocation(null);
    }

    @Test
    public void pollutionWithoutForecastShowsOzoneAndNoUv() throws Exception {
        AllData place = Fixtures.savePlace("Seoul");
        place.getLocationWeatherData().setForecaData(null);
        PollutionActivity a = open(PollutionActivity.class);
        // With no forecast, UV reads 0 and its rating is the one for a score of 50, while ozone is
        // still shown.
        assertEquals("0 " + a.getRating(50) + " " + String.format("%.1f", place.getO3Data().getData()),
                text(a, R.id.tv_uv) + " " + text(a, R.id.tv_uv_rating) + " " + text(a, R.id.tvozone));
    }

    @Test
    public void pollutionRatingsChangeAtTheirBounds() {
        // create() alone is enough here because the rating methods need no saved data.
        PollutionActivity a = Robolectric.buildActivity(PollutionActivity.class).create().get();
        String[] higherIsBetter = {a.getRating(32), a.getRating(33), a.getRating(65), a.getRating(66)};
        // Higher-is-better scale: 32 and below is Unhealthy, 33 to 65 is Moderate, 66 and above is
        // Good.
        assertArrayEquals(new String[]{"Unhealthy", "Moderate", "Moderate", "Good"}, higherIsBetter);
        int[] aqi = {10, 11, 20, 21, 30, 31, 40, 41, 60, 61, 100, 101};
        String[] lowerIsBetter = new String[aqi.length];
        for (int i = 0; i < aqi.length; i++) lowerIsBetter[i] = a.getAQIAVRating(aqi[i]);
        // Lower-is-better scale: up to 10 Good, 11-20 Moderate, 21-30 sensitive groups, 31-40
        // Unhealthy, 41-60 Very unhealthy, 61-100 Hazardous. 101 is expected to read Moderate.
        assertArrayEquals(new String[]{"Good", "Moderate", "Moderate", "Unhealthy for sensitive groups", "Unhealthy for sensitive groups",
                "Unhealthy", "Unhealthy", "Very unhealthy", "Very unhealthy", "Hazardous", "Hazardous", "Moderate"}, lowerIsBetter);
    }

    @Test
    public void sunListsDateWeekdaySunriseAndSunsetOfEachDay() throws Exception {
        DailyData[] days = Fixtures.savePlace("London").getLocationWeatherData().getForecaData().getDaily();
        AdapterView<?> list = open(SunActivity.class).findViewById(R.id.listview);
        assertEquals(days.length, list.getAdapter().getCount());
        for (int i = 0; i < days.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The weekday is taken from the ISO date in US English, matching the full weekday name
            // shown.
            String weekday = LocalDate.parse(days[i].getDt()).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            String shown = "";
            for (int id : new int[]{R.id.date, R.id.dayofweek, R.id.ilchul, R.id.ilmol}) shown += ((TextView) row.findViewById(id)).getText() + " ";
            // The date cell is the forecast date without its year (from index 5). Sunrise and
            // sunset appear exactly as the forecast gives them.
            assertEquals(days[i].getDt().substring(5) + " " + weekday + " " + days[i].getSr() + " " + days[i].getSs() + " ", shown);
        }
    }

    @Test
    public void sunMoonShowsSunArcMoonPhaseAndThirtyDaysOfMoon() throws Exception {
        LocationWeatherData place = Fixtures.savePlace("New York").getLocationWeatherData();
        WeatherData current = place.getCurrent();
        String tz = place.getForecaData().getLocation().getTzdiff();
        SunMoonActivity a = open(SunMoonActivity.class);

        View sun = a.findViewById(R.id.sunview);
        // beginTime and endTime are private fields of the sun view, read by reflection.
        assertEquals(current.getSys().getSunrise(), (int) ReflectionHelpers.getField(sun, "beginTime"));
        assertEquals(current.getSys().getSunset(), (int) ReflectionHelpers.getField(sun, "endTime"));
        assertEquals(zoned("hh:mm a", tz, current.getSys().getSunrise()), text(a, R.id.sunrise));
        assertEquals(zoned("hh:mm a", tz, current.getSys().getSunset()), text(a, R.id.sunset));
        double phase = phaseOn(current.getDt());
        // Age is the phase fraction times the cycle length, truncated to whole days.
        int age = (int) (phase * MoonCalculator.MOON_PHASE_LENGTH);
        // Illumination rises to 100% at 14.77 days and mirrors after that. For example, age 20
        // gives (29.53 - 20) / 14.77 * 100 = 64.5, shown as 64%.
        float lit = (age > 14.77f ? 29.53f - age : age) / 14.77f * 100;
        // The phase name is picked by phase × 29 from the moon_phases_name_list array.
        assertEquals(a.getResources().getStringArray(R.array.moon_phases_name_list)[(int) (phase * 29)], text(a, R.id.moonphase));
        assertEquals(age + " days old Illumination " + (int) lit + "%", text(a, R.id.daysold) + " " + text(a, R.id.illumination));
        AdapterView<?> grid = a.findViewById(R.id.mooninfo);
        assertEquals(30, grid.getAdapter().getCount());
        // The grid covers 30 days starting from the current day, so its last cell is 29 days after
        // dt. That cell shows the weekday's first letter and the day of the month.
        long last = current.getDt() + 29 * 86400L;
        assertEquals(zoned("EEEE", tz, last).charAt(0) + " " + zoned("d", tz, last),
                ((TextView) grid.getAdapter().getView(29, null, grid).findViewById(R.id.date)).getText().toString());
        // The next full and new moon shown fall within a month, on days of the phase they name.
        assertEquals(0.5, phaseOn(dayShown(text(a, R.id.nextfull), current.getDt(), tz)), 0.1);
        // IEEEremainder by 1 folds a phase just under 1 to just under 0, so a new moon on either
        // side of the wrap passes.
        assertEquals(0, Math.IEEEremainder(phaseOn(dayShown(text(a, R.id.nextcrescent), current.getDt(), tz)), 1), 0.1);

        // Before sunrise the sun waits at the start of the arc, on the ground line.
        ((SunView) sun).setNowTime(current.getSys().getSunrise() - 3600);
        // Drawing into a bitmap runs the view's drawing code, which places the sun image.
        sun.draw(new Canvas(Bitmap.createBitmap(sun.getWidth(), sun.getHeight(), Bitmap.Config.ARGB_8888)));
        // The ground line is 20 pixels above the bottom of the view.
        assertEquals(sun.getHeight() - 20, ((Drawable) ReflectionHelpers.getField(sun, "sunImage")).getBounds().centerY());
    }

    @Test
    public void sateliteCentresTheMapOnTheChosenPlace() throws Exception {
        Fixtures.savePlace("Seoul");
        GeometryLocationData at = Fixtures.savePlace("Tokyo").getLocationWeatherData().getLocationData().getGeometry().getLocation();
        // Index 1 selects Tokyo, the second place saved.
        SettingManager.getInstance().setLastIndex(1);
        WebView web = open(SateliteActivity.class).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("center: {lat: " + at.getLat() + ", lng: " + at.getLng() + "}"));
    }

    @Test
    public void eachScreenPicksDayBetweenSunriseAndSunsetAndNightOtherwise() throws Exception {
        LocationWeatherData place = Fixtures.savePlace("Jeju").getLocationWeatherData();
        // The forecast's code without its leading day or night letter.
        String code = place.getForecaData().getCc().getS().substring(1);
        long twoDaysAgo = now() - 2 * 86400;
        // Sun times of two days ago: up an hour ago and setting in an hour, or rising in an hour.
        long[][] sunriseSunset = {{twoDaysAgo - 3600, twoDaysAgo + 3600}, {twoDaysAgo + 3600, twoDaysAgo + 7200}};
        for (int i = 0; i < 2; i++) {
            // Builds a current weather with only dt and sun times. Both pairs lie two days before
            // dt, so whether it is day follows only from the time of day. Pair 0 brackets the
            // current time of day; pair 1 starts after it.
            place.setCurrent(new Gson().fromJson("{dt:" + now() + ",sys:{sunrise:" + sunriseSunset[i][0] + ",sunset:" + sunriseSunset[i][1] + "}}", WeatherData.class));
            // The expected background is "b" plus Convertor.getBackground of "d" or "n" joined to
            // the code.
            String background = "b" + Convertor.getBackground((i == 0 ? "d" : "n") + code);
            for (Class<? extends Activity> screen : new Class[]{DailyActivity.class, HourlyActivity.class, PollutionActivity.class, SunActivity.class, SunMoonActivity.class}) {
                Activity a = open(screen);
                // The failure message names the screen and the background it expected.
                assertSame(screen + " " + background, art(a, background), a.findViewById(R.id.contentLayout).getBackground().getConstantState());
            }
        }
    }

    @Test
    public void settingsStoreEachChoiceAndTheScreensShowIt() throws Exception {
        ForecaData foreca = Fixtures.savePlace("Seoul").getLocationWeatherData().getForecaData();
        SettingManager s = SettingManager.getInstance();
        s.setTempUnit(TempUnit.Celsius);
        SettingActivity a = open(SettingActivity.class);
        int[] spinners = {R.id.spinnerTemp, R.id.spinnerWind, R.id.spinnerPressure, R.id.spinnerDistance, R.id.spinnerTime, R.id.spinnerRefreshPeriod};
        // Entry i is the position chosen in spinner i.
        int[] choices = {1, 1, 2, 1, 2, 1};
        for (int i = 0; i < spinners.length; i++) {
            ((Spinner) a.findViewById(spinners[i])).setSelection(choices[i]);
            // Idling delivers each spinner's selection callback before the next selection is made.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each click toggles its option; the expected false for both follows from these clicks.
        a.findViewById(R.id.useGPS).performClick();
        a.findViewById(R.id.displayNotification).performClick();
        // One joined string checks every stored setting at once, plus the version text shown on
        // the settings screen.
        assertEquals("Fahrenheit kmh kPa km dslashm two false false 1.0", s.getTempUnit() + " " + s.getWindSpeedUnit() + " " + s.getPressureUnit() + " "
                + s.getVisibilityUnit() + " " + s.getDateFormat() + " " + s.getRefreshPeriod() + " " + s.getUseGPS() + " "
                + s.getDisplayNotificationOnBar() + " " + text(a, R.id.tvversion));

        DailyActivity daily = open(DailyActivity.class);
        DailyData today = foreca.getDaily()[0];
        // Today's maximum in Fahrenheit, truncated to an int, followed by its unit label.
        assertEquals((int) (today.getTx() * 9f / 5f + 32f) + "°F", text(daily, R.id.temperature) + text(daily, R.id.temperatureunit));
        // m/s times 3.6 gives km/h.
        assertEquals(today.getWs() * 3.6f + "km/h", text(daily, R.id.windspeed));
        // The "dslashm" format shows the date as dd/MM/yyyy.
        assertEquals(zoned("dd/MM/yyyy", foreca.getLocation().getTzdiff(), now()), text(daily, R.id.date));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void settingsStartInCelsiusInTheUnitedKingdom() {
        Spinner temp = open(SettingActivity.class).findViewById(R.id.spinnerTemp);
        assertEquals(TempUnit.Celsius.getValue(), temp.getSelectedItemPosition());
    }

    @Test
    public void settingsButtonsStartShareStorePageAlarmsAndManage() {
        SettingActivity a = open(SettingActivity.class);
        Intent share = click(a, "Share");
        // The chooser intent carries the real send intent in EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, share.getAction() + " " + send.getAction());
        assertEquals(a.getString(R.string.description), send.getStringExtra(Intent.EXTRA_TEXT));
        Intent ask = click(a, "Rate this app");
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.cyrinix.weather", ask.getAction() + " " + ask.getDataString());
        assertEquals(AlarmActivity.class.getName(), click(a, "Weather alarms").getComponent().getClassName());
        assertEquals(ManageLocationActivity.class.getName(), click(a, "Manage locations").getComponent().getClassName());
    }

    /**
     * setup() runs create, start and resume; idle then runs work posted during them, so the screen
     * is filled before any assertion.
     */
    static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks the first view whose text contains the label. It returns the intent that click
     * started, or null if it started none.
     */
    static Intent click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so assertSame against this checks
     * which resource a view shows.
     */
    static Object art(Activity a, String drawable) {
        return a.getDrawable(a.getResources().getIdentifier(drawable, "drawable", a.getPackageName())).getConstantState();
    }

    /**
     * Progress values in the order dust, ozone, air.
     */
    static int[] donuts(Activity a) {
        int[] ids = {R.id.donut_dust, R.id.donut_ozone, R.id.donut_air}, progress = new int[3];
        for (int i = 0; i < 3; i++) progress[i] = ((DonutProgress) a.findViewById(ids[i])).getProgress();
        return progress;
    }

    /**
     * Unix time in seconds, the unit the weather model uses.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * tzdiff is appended to "GMT", so "+9" gives GMT+9. TimeZone falls back to GMT for an ID it
     * cannot parse.
     */
    static String zoned(String pattern, String tzdiff, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT" + tzdiff));
        return f.format(new Date(seconds * 1000));
    }

    /**
     * Uses the default time-zone Calendar, as getPhase receives it.
     */
    static double phaseOn(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return MoonCalculator.getPhase(c);
    }

    // The day within a month from "from" whose MM.dd ends the text.
    static long dayShown(String text, long from, String tz) {
        // Tries each day from 0 to 31 days after "from"; if none matches, it fails with the text
        // that was shown.
        for (int i = 0; i <= 31; i++) if (text.endsWith(" : " + zoned("MM.dd", tz, from + i * 86400L))) return from + i * 86400L;
        throw new AssertionError(text);
    }
}
