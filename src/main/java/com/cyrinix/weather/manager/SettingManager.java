/*
 * Stores and reads user settings in one private SharedPreferences file through a lazily created
 * shared instance. Enum settings are saved as ints through each enum's getValue and restored
 * through its fromInt, while the GPS, notification and alarm flags and the last index are saved
 * directly. When a key is absent, a getter returns the matching public default constant, except
 * the temperature unit, whose default depends on the device locale. Every setter writes with
 * commit(), which saves to disk synchronously on the calling thread before returning.
 */
package com.cyrinix.weather.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrinix.weather.model.other.DateFormat;
import com.cyrinix.weather.model.other.Language;
import com.cyrinix.weather.model.other.RefreshPeriod;
import com.cyrinix.weather.model.units.PressureUnit;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.model.units.VisibilityUnit;
import com.cyrinix.weather.model.units.WindSpeedUnit;

import java.util.Locale;

/**
 * Process-wide holder for the "com.cyrinix.weather" preferences file. init() must run before any
 * getter or setter, or mPrefs is null and the call throws NullPointerException.
 */
public class SettingManager {
    private static SettingManager instance;
    /**
     * Null until init runs; every getter and setter goes through it.
     */
    private SharedPreferences mPrefs;
    /**
     * Kept from init so getTempUnit can read the current resource configuration's locale.
     */
    private Context context;

    /**
     * Defaults used by the getters whenever a key has never been written; they are public so other
     * code can compare against or reset to them.
     */
    public static final Boolean defaultUseGPS = true;
    public static final WindSpeedUnit defaultWindSpeedUnit = WindSpeedUnit.mps;
    public static final PressureUnit defaultPressureUnit = PressureUnit.hPa;
    public static final VisibilityUnit defaultVisibilityUnit = VisibilityUnit.m;
    public static final DateFormat defaultDateFormat = DateFormat.mdotd;
    public static final RefreshPeriod defaultRefreshPeriod = RefreshPeriod.one;
    public static final Language defaultLang = Language.korean;
    public static final Boolean defaultDisplayNotification = true;
    public static final int defaultLastIndex = 0;

    public static final boolean defaultIsAlarmEnabled = false;

    SettingManager() {

    }

    /**
     * Creates the instance on first use only; it does not call init, so the returned object still
     * needs a Context before its accessors work.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * Calling this again replaces both the stored Context and the preferences handle; the same
     * file name and MODE_PRIVATE are used each time, so saved values carry over.
     */
    public void init(Context context) {
        this.context = context;
        mPrefs = context.getSharedPreferences("com.cyrinix.weather", Context.MODE_PRIVATE);
    }

    public Boolean getUseGPS() {
        return mPrefs.getBoolean("UseGPS", defaultUseGPS);
    }
    public void setUseGPS(Boolean gps) {
        mPrefs.edit().putBoolean("UseGPS", gps).commit();
    }
    /**
     * A saved value always wins; the locale only picks the fallback. For example, with no
     * "TempUnit" key and a device locale whose display name is "English (United States)", the
     * result is Fahrenheit, and any other locale gives Celsius.
     */
    public TempUnit getTempUnit() {
        TempUnit defaultTempUnit = TempUnit.Celsius;

        context.getResources().getConfiguration().locale.getDisplayName();
        Locale.getDefault().getDisplayName();
        // The English (United States) locale defaults to Fahrenheit
        if (context.getResources().getConfiguration().locale
                .getDisplayName().equals("English (United States)")) {
            defaultTempUnit = TempUnit.Fahrenheit;
        }
        // The stored int is turned back into an enum through fromInt, so it must be a value that
        // setTempUnit wrote with getValue.
        return TempUnit.fromInt(mPrefs.getInt("TempUnit", defaultTempUnit.getValue()));
    }

    public void setTempUnit(TempUnit tempUnit) {
        mPrefs.edit().putInt("TempUnit", tempUnit.getValue()).commit();
    }

    public WindSpeedUnit getWindSpeedUnit() {
        // The key here is "WindSpeed", not "WindSpeedUnit"; renaming it would lose values already
        // saved.
        return WindSpeedUnit.fromInt(mPrefs.getInt("WindSpeed", defaultWindSpeedUnit.getValue()));
    }

    public void setWindSpeedUnit(WindSpeedUnit unit) {
        mPrefs.edit().putInt("WindSpeed", unit.getValue()).commit();
    }

    public PressureUnit getPressureUnit() {
        return PressureUnit.fromInt(mPrefs.getInt("PressureUnit", defaultPressureUnit.getValue()));
    }

    public void setPressureUnit(PressureUnit unit) {
        mPrefs.edit().putInt("PressureUnit", unit.getValue()).commit();
    }

    public VisibilityUnit getVisibilityUnit() {
        return VisibilityUnit.fromInt(mPrefs.getInt("VisibilityUnit", defaultVisibilityUnit.getValue()));
    }

    public void setVisibilityUnit(VisibilityUnit unit) {
        mPrefs.edit().putInt("VisibilityUnit", unit.getValue()).commit();
    }

    public DateFormat getDateFormat() {
        return DateFormat.fromInt(mPrefs.getInt("DateFormat", defaultDateFormat.getValue()));
    }

    public void setDateFormat(DateFormat dateFormat) {
        mPrefs.edit().putInt("DateFormat", dateFormat.getValue()).commit();
    }

    public RefreshPeriod getRefreshPeriod() {
        return RefreshPeriod.fromInt(mPrefs.getInt("RefreshPeriod", defaultRefreshPeriod.getValue()));
    }

    public void setRefreshPeriod(RefreshPeriod refreshPeriod) {
        mPrefs.edit().putInt("RefreshPeriod", refreshPeriod.getValue()).commit();
    }

    public Boolean getDisplayNotificationOnBar() {
        return mPrefs.getBoolean("DisplayNotificationOnBar", defaultDisplayNotification);
    }

    public void setDisplayNotificationOnBar(Boolean display) {
        mPrefs.edit().putBoolean("DisplayNotificationOnBar", display).commit();
    }

    public Language getLanguage() {
        return Language.fromInt(mPrefs.getInt("Language", defaultLang.getValue()));
    }

    public void setLanguage(Language language) {
        mPrefs.edit().putInt("Language", language.getValue()).commit();
    }

    public int getLastIndex() {
        // A plain int with no enum mapping; it reads as 0 until setLastIndex is first called.
        return mPrefs.getInt("LastIndex", defaultLastIndex);
    }

    public void setLastIndex(int lastIndex) {
        mPrefs.edit().putInt("LastIndex", lastIndex).commit();
    }

    public boolean isAlarmEnabled() {
        return mPrefs.getBoolean("AlarmEnabled", defaultIsAlarmEnabled);
    }

    public void setAlarmEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("AlarmEnabled", enabled).commit();
    }
}
