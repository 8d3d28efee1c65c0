/*
 * Static helpers that turn forecast timestamps and date strings into display text and convert
 * metric readings into the units chosen in SettingManager. Epoch-second inputs are scaled to
 * milliseconds and shown in a zone named by prefixing the offset string with GMT. Date strings are
 * parsed with fixed patterns, and a failed parse leaves the calendar at the current time. Unit
 * conversions read the settings singleton on every call, so the output follows the latest
 * preference.
 */
package com.cyrinix.weather.utility;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.units.PressureUnit;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.model.units.VisibilityUnit;
import com.cyrinix.weather.model.units.WindSpeedUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Convertor {
    /**
     * Formats the current instant, not a supplied time, in the zone built from the offset string;
     * e.g. "+09:00" yields GMT+09:00, and an offset Java cannot parse makes TimeZone fall back to
     * GMT.
     */
    public static String getCurrentDateWithTimezone(String timezone, Context context, int dateFormatIndex){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        // dateFormatIndex indexes the yyyymmdd string array and must be below that array's length.
        return DateFormat.format(context.getResources().getStringArray(R.array.yyyymmdd)[dateFormatIndex], calendar).toString();
    }

    public static String getDayWithTimezone(long dt, String timezone, Context context) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        // dt is in epoch seconds, so it is scaled to milliseconds; e.g. 1700000000 becomes
        // 1700000000000.
        calendar.setTimeInMillis(dt * 1000);

        return DateFormat.format(context.getString(R.string.daydisplayfomat), calendar).toString();
    }

    public static String getDayFromString(String day, Context context) {
        String requiredPattern = "yyyy-MM-dd";
        SimpleDateFormat mSDF;
        // No locale or zone is given, so parsing uses the device defaults and a yyyy-MM-dd value
        // is read as local midnight.
        mSDF = new SimpleDateFormat(requiredPattern);
        Calendar calendar = Calendar.getInstance();
        try {
            // On a malformed string the exception is only printed and the calendar keeps the
            // current time, so the method returns today's text rather than failing.
            calendar.setTime(mSDF.parse(day));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DateFormat.format(context.getString(R.string.dailychatformat), calendar).toString();
    }

    public static String getMonthDayWithTimezone(long dt, String timezone, Context context, int dateFormatIndex) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        calendar.setTimeInMillis(dt * 1000);

        // dateFormatIndex indexes the mmdd string array and must be below its length.
        return DateFormat.format(context.getResources().getStringArray(R.array.mmdd)[dateFormatIndex], calendar).toString();
    }

    public static String getSimpleMonthDayFromDtString(String dt) {
        String requiredPattern = "yyyy-MM-dd'T'kk:mm";
        SimpleDateFormat mSDF;
        mSDF = new SimpleDateFormat(requiredPattern);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mSDF.parse(dt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the resource-driven formatters, this uses a fixed MM/dd pattern, so the order
        // does not follow the app's format settings.
        return DateFormat.format("MM/dd", calendar).toString();
    }

    public static String getTimeWithTimezone(long dt, String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        calendar.setTimeInMillis(dt * 1000);
        // 12-hour clock with a marker; e.g. 14:05 in the target zone shows as 02:05 PM in an
        // English locale.
        return DateFormat.format("hh:mm a", calendar).toString();
    }

    public static String getCurrentTimeWithTimezone(String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        // The marker text depends on the device locale; the two non-English marker strings are
        // mapped to AM and PM and the result is uppercased, so those locales show English markers.
        return DateFormat.format("hh:mm A", calendar).toString().replace("오전", "AM").replace("오후", "PM").toUpperCase();
    }

    public static int getCurrentHour() {
        // Reads the hour in UTC, not device or location time, and parses the two-digit text into 0
        // to 23.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
        String h = DateFormat.format("HH", calendar).toString();
        return Integer.valueOf(h);
    }

    public static int getCurrentMinute() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
        String m = DateFormat.format("mm", calendar).toString();
        return Integer.valueOf(m);
    }

    public static long getCurrentTimestamp() {
        // Epoch milliseconds do not depend on the calendar's zone, so this is the device clock in
        // whole seconds, truncated.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
        return calendar.getTimeInMillis()/1000;
    }

    public static long getCurrentTimestampWithTimezone(String timezone) {
        // getTimeInMillis is zone-independent, so the offset does not change the value; it matches
        // getCurrentTimestamp.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        return calendar.getTimeInMillis()/1000;
    }


    public static String getTime24FromDtString(String dt) {
        String requiredPattern = "yyyy-MM-dd'T'kk:mm";
        SimpleDateFormat mSDF = new SimpleDateFormat(requiredPattern);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mSDF.parse(dt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateFormat.format("kk:mm", calendar).toString();
    }

    public static String getTimeFromDuration(int duration, Context context) {
        // Splits a minute count with integer division and remainder; e.g. 135 gives "2", the hour
        // label, " 15" and the minute label. Negative input gives negative parts, e.g. -75 yields
        // -1 and -15.
        return String.valueOf(duration/60) + context.getString(R.string.hourdisplay) + " " + String.valueOf(duration%60) + context.getString(R.string.minutedisplay);
    }

    public static String getHourFromDtString(String dt, Context context) {
        String requiredPattern = "yyyy-MM-dd'T'kk:mm";
        SimpleDateFormat mSDF = new SimpleDateFormat(requiredPattern);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mSDF.parse(dt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateFormat.format(context.getString(R.string.hourlychatformat), calendar).toString();
    }

    public static String getWeekdayWithTimezone(long dt, String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + timezone));
        calendar.setTimeInMillis(dt * 1000);
        return DateFormat.format("EEEE", calendar).toString();
    }

    public static String getWeekdayFromDate(String date) {
        String requiredPattern = "yyyy-MM-dd";
        SimpleDateFormat mSDF = new SimpleDateFormat(requiredPattern);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(mSDF.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateFormat.format("EEEE", c).toString();
    }

    public static String getTimeFromDateTime(String datetimestr) {
        // parse reads only the prefix that matches the pattern, so text after the seconds, such as
        // a zone suffix, is ignored.
        String requiredPattern = "yyyy-MM-dd'T'hh:mm:ss";
        SimpleDateFormat mSDF = new SimpleDateFormat(requiredPattern);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(mSDF.parse(datetimestr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateFormat.format("hh:mm a", c).toString();
    }

    public static String getTimeFromString(String str) {
        String requiredPattern = "hh:mm";
        SimpleDateFormat mSDF = new SimpleDateFormat(requiredPattern);
        Calendar c = Calendar.getInstance();
        try {
            // Only hour and minute are parsed, so the date fields reset to the epoch base date;
            // only the time part reaches the output.
            c.setTime(mSDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateFormat.format("hh:mm a", c).toString();
    }

    public static float convertCelciusToTemperature(float celcius, TempUnit tempUnit) {
        // Only Fahrenheit converts; any other unit returns Celsius unchanged. Example: 20 gives
        // 20*9/5+32 = 68.
        if (tempUnit == TempUnit.Fahrenheit) return celcius * 9.0f / 5.0f + 32.0f;
        return celcius;
    }


    public static String convertTemp(float temp) {
        // The int cast truncates toward zero, so 21.9 shows as 21 and -3.7 as -3 rather than
        // rounding.
        return String.valueOf((int)convertCelciusToTemperature(temp, SettingManager.getInstance().getTempUnit()));
    }

    public static float convertTempNum(float temp) {
        return convertCelciusToTemperature(temp, SettingManager.getInstance().getTempUnit());
    }

    public static String convertPressure(float pressure) {
        // The factors treat input as hectopascals: 1013 gives Pa "101300.0" as float text, kPa
        // "101" after truncating 101.3, and any other unit "1013".
        if (SettingManager.getInstance().getPressureUnit() == PressureUnit.Pa) return String.valueOf(pressure * 100.0f);
        if (SettingManager.getInstance().getPressureUnit() == PressureUnit.kPa) return String.valueOf((int)(pressure * 0.1f));
        return String.valueOf((int) pressure);
    }

    public static String convertVisibility(float visibility) {
        // Input is metres; km divides by 1000 and truncates, so 9500 shows as 9 and anything under
        // 1000 as 0.
        if (SettingManager.getInstance().getVisibilityUnit() == VisibilityUnit.km) return String.valueOf((int)(visibility / 1000.0f));
        return String.valueOf((int)visibility);
    }

    public static String convertWindSpeed(float windSpeed) {
        // The float is printed unrounded, e.g. 10 m/s in mph gives about 22.369.
        return String.valueOf(convertWindSpeedNum(windSpeed));
    }

    public static float convertWindSpeedNum(float windSpeed){
        // The factors treat input as metres per second: mph multiplies by 3600 seconds and divides
        // by 1609.344 metres per mile, kmh multiplies by 3.6, and any other unit passes through;
        // every branch overwrites the initial 0.
        float ws = 0;
        if (SettingManager.getInstance().getWindSpeedUnit() == WindSpeedUnit.mph) ws = windSpeed * 3600.0f / 1609.344f;
        else if (SettingManager.getInstance().getWindSpeedUnit() == WindSpeedUnit.kmh) ws = windSpeed * 3.6f;
        else ws = windSpeed;
        return ws;
    }

    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        // Builds a resource key by lowercasing and replacing spaces with underscores, e.g. "Light
        // Rain" becomes light_rain.
        String resName = aString.toLowerCase().replace(" ", "_");
        int resId = context.getResources().getIdentifier(resName, "string", packageName);
        // getIdentifier returns 0 when no string resource has that name, so unknown keys fall back
        // to the original text.
        if (resId == 0) {
            return aString;
        } else {
            return context.getString(resId);
        }
    }

    public static String degToWindDirection(float degree, Context context){
        String[] windDirList = context.getResources().getStringArray(R.array.winddirection);
        Log.e("Convertor", String.valueOf(degree));
        // Each of 16 sectors spans 22.5 degrees and adding 0.5 before truncation rounds to the
        // nearest; e.g. 350 gives 15.56+0.5, truncated to 16, and %16 wraps it to index 0. The
        // array needs at least 16 entries and degree must be non-negative, since a negative
        // remainder is not a valid index.
        return windDirList[(int)(degree/22.5 + 0.5)%16];
    }

    /**
     * Characters that Uri.encode leaves unescaped when encoding a whole URL, so separators such as
     * colon, slash, question mark and ampersand keep their meaning.
     */
    public static final String ALLOWED_URI_CHARS ="@#&=*+-_.,:!?()/~'%";

    /**
     * Keeps the first character as a prefix and maps several three-digit codes found anywhere in
     * the string onto a smaller set; the first matching branch wins, e.g. "d311" becomes "d210"
     * and "n400" becomes "n200", and unmatched strings return unchanged.
     */
    public static String getBackground(String result){
        if (result.contains("300")) {
            result = result.substring(0, 1) + "200";
        } else if (result.contains("600")) {
            result = result.substring(0, 1) + "500";
        } else if (result.contains("310") || result.contains("410") || result.contains("211") || result.contains("311") || result.contains("411")){
            result = result.substring(0, 1) + "210";
        } else if (result.contains("320") || result.contains("420") || result.contains("430") || result.contains("221") || result.contains("321") || result.contains("421") || result.contains("431")){
            result = result.substring(0, 1) + "220";
        } else if (result.contains("312") || result.contains("412") || result.contains("222") || result.contains("322") || result.contains("422") || result.contains("432")){
            result = result.substring(0, 1) + "212";
        } else if (result.contains("340") || result.contains("440")){
            result = result.substring(0, 1) + "240";
        } else if (result.contains("n400")){
            result = result.substring(0, 1) + "200";
        }
        return result;
    }
}
