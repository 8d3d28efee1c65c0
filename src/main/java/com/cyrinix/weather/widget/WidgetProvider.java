/*
 * Keeps a home-screen weather widget drawn from weather data cached in a shared DataManager, and
 * keeps it refreshed with an alarm that re-sends the widget update broadcast. An update broadcast
 * cancels the last alarm, schedules the next one, then draws each widget. When the cached data is
 * incomplete, drawing is skipped and a background task rebuilds the data from a stored response
 * and network calls. The static interval links the two paths: a finished fetch shortens it to 10
 * seconds so the widget redraws soon, and the next complete draw restores the hourly interval.
 */
package com.cyrinix.weather.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.cyrinix.weather.R;
import com.cyrinix.weather.WeatherApp;
import com.cyrinix.weather.activity.MainActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.gmaps.ResultItemData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.task.WeatherUtill;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;
import com.zenderex.tool.SMLog;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * 3,600,000 ms (1000 × 60 × 60 × 1), one hour; the normal gap between refreshes.
     */
    private static int WIDGET_UPDATE_INTERVAL_ORG = 1000 * 60 * 60 * 1;
    /**
     * Current gap, static so every instance sees it; the fetch task drops it to 10,000 ms and
     * drawViews puts it back to the original once data is complete.
     */
    private static int WIDGET_UPDATE_INTERVAL = WIDGET_UPDATE_INTERVAL_ORG;
    private static AlarmManager mManager;
    private static PendingIntent mSender;
    private int[] mAppWidgetIds;
    /**
     * Saved by onReceive so that resetAlarm, which takes no arguments, can reschedule the same
     * broadcast with the same context.
     */
    private Intent mIntent;
    private Context mContext;
    private AppWidgetManager mAppWidgetManager;
    private String mKeyDate;
    /**
     * Stored response string read from preferences; the fetch task parses it to recover the saved
     * location.
     */
    private String mKeyResponse;
    private String EXTRA_APPWIDGET_LAT = "EXTRA_APPWIDGET_LAT";
    private String EXTRA_APPWIDGET_LNG = "EXTRA_APPWIDGET_LNG";

    /**
     * super.onReceive is not called, so the platform's default dispatch does not run; onUpdate is
     * reached only through the update branch below, and only when the intent carries widget ids.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
        // Preferences are read on every broadcast, before the action check, so a task launched
        // from drawViews sees the latest stored response.
        readLocationInfo();

        String action = intent.getAction();

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Cancelling first keeps a single pending alarm; each update broadcast, including the
            // one the alarm itself delivers, schedules the next one, which forms the repeating
            // cycle.
            removePreviousAlarm();
            // Uses the interval as it stands now: 10 seconds if a previous fetch set it, so after
            // a failed fetch the next update broadcast schedules a quick retry.
            setNextAlarm(context, intent);

            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                SMLog.e("DEBUG", String.format("WidgetProvider.onReceive.intent.hasExtra.AppWidgetManager.EXTRA_APPWIDGET_IDS"));

                final Bundle extras = intent.getExtras();
                final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            SMLog.e("DEBUG", "android.appwidget.action.APPWIDGET_DISABLED");
            // Last widget removed: stop the cycle so no further alarms fire.
            removePreviousAlarm();
        }
    }

    /**
     * Stores the manager and ids on the instance, then draws; reached from onReceive rather than
     * straight from the framework.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mAppWidgetIds = appWidgetIds;
        SMLog.e("DEBUG", String.format("WidgetProvider.onUpdate"));
        drawViews(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Depends on mContext and mIntent from an earlier onReceive on this same instance; the fetch
     * task calls it after its work finishes.
     */
    public void resetAlarm() {
        SMLog.e("DEBUG", String.format("WidgetProvider.resetAlarm"));
        removePreviousAlarm();
        setNextAlarm(mContext, mIntent);
    }

    /**
     * One-shot alarm at now plus the current interval, e.g. now + 3,600,000 ms normally or now +
     * 10,000 ms after a fetch; RTC, unlike RTC_WAKEUP, does not wake a sleeping device, so
     * delivery waits until it is awake.
     */
    public void setNextAlarm(Context context, Intent intent) {
        SMLog.e("DEBUG", String.format("WidgetProvider.setNextAlarm.WIDGET_UPDATE_INTERVAL:%d", WIDGET_UPDATE_INTERVAL));
        long triggerTime = System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL;
        // Request code 1 with the received intent, so the alarm re-delivers that same broadcast,
        // widget ids extra included, and cancelling it leaves the refresh button's request code 0
        // intact. The static fields let a later receiver instance cancel this alarm.
        mSender = PendingIntent.getBroadcast(context, 1, intent, 0);
        mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mManager.set(AlarmManager.RTC, triggerTime, mSender);
    }

    /**
     * Does nothing until setNextAlarm has run in this process, since both statics start null;
     * cancelling the PendingIntent as well as the alarm means the old broadcast neither fires nor
     * can be sent again.
     */
    public void removePreviousAlarm() {
        SMLog.e("DEBUG", String.format("WidgetProvider.removePreviousAlarm"));
        if (mManager != null && mSender != null) {
            mSender.cancel();
            mManager.cancel(mSender);
        }
    }

    /**
     * Missing keys come back as empty strings.
     */
    public void readLocationInfo() {
        SharedPreferences pref = mContext.getSharedPreferences(WeatherApp.PREFERENCE_NAME, Context.MODE_PRIVATE);
        mKeyDate = pref.getString(WeatherApp.PREF_KEY_DATE, "");
        mKeyResponse = pref.getString(WeatherApp.PREF_KEY_RESPONSE, "");
    }

    private void drawViews(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        SMLog.e("DEBUG", String.format("WidgetProvider.drawViews"));

        final int N = appWidgetIds.length;

        // Without complete cached data, fetch it in the background instead of drawing
        AllData allData = DataManager.getInstance().getCurrentLocation();

        // Each null step along AllData, LocationWeatherData, ForecaData, the daily array and the
        // location data starts a fetch and returns, so no views are pushed on this call.
        if (allData == null) {
            new WidgetDataAsyncTask().execute();
            return;
        }

        LocationWeatherData locationWeatherData = allData.getLocationWeatherData();

        if (locationWeatherData == null) {
            new WidgetDataAsyncTask().execute();
            return;
        }

        ForecaData forecaData = locationWeatherData.getForecaData();

        if (forecaData == null) {
            new WidgetDataAsyncTask().execute();
            return;
        }

        DailyData[] dailyData = forecaData.getDaily();

        if (dailyData == null) {
            new WidgetDataAsyncTask().execute();
            return;
        } else if (dailyData.length < 7) {
            new WidgetDataAsyncTask().execute();
            return;
        }

        ResultItemData resultItemData = locationWeatherData.getLocationData();

        if (resultItemData == null) {
            new WidgetDataAsyncTask().execute();
            return;
        }

        // A differing interval means a fetch ran since the last full draw; now that data is
        // complete, go back to hourly and replace the 10-second alarm with a one-hour one.
        if (WIDGET_UPDATE_INTERVAL != WIDGET_UPDATE_INTERVAL_ORG) {
            WIDGET_UPDATE_INTERVAL = WIDGET_UPDATE_INTERVAL_ORG;
            resetAlarm();
        }

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent svcIntent = new Intent(context, GridWidgetService.class);

            // Add the app widget ID to the intent extras.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Extras are ignored when intents are compared, so encoding the whole intent, widget
            // id included, into its data URI makes each widget's service intent distinct and gives
            // each grid its own adapter.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

            views.setRemoteAdapter(R.id.grid, svcIntent);

            // Hides the waiting layout and shows the data layout, since this point is reached only
            // with complete data.
            views.setViewVisibility(R.id.waiting_container, View.GONE);
            views.setViewVisibility(R.id.data, View.VISIBLE);
            views.setTextViewText(R.id.locationname, resultItemData.getTotalPolitical());

            // Minimum (Tn) then maximum (Tx) of the first daily entry, each followed by the unit
            // and joined by a slash.
            views.setTextViewText(R.id.minmax, Convertor.convertTemp(forecaData.getDaily()[0].getTn()) + SettingManager.getInstance().getTempUnit().getString() + "/" +
                    Convertor.convertTemp(forecaData.getDaily()[0].getTx()) + SettingManager.getInstance().getTempUnit().getString());

            views.setTextViewText(R.id.temperature, Convertor.convertTemp(forecaData.getCc().getT()));
            views.setTextViewText(R.id.temperatureunit, SettingManager.getInstance().getTempUnit().getString());

            // Date and time use the forecast location's tzdiff, so they show local time at that
            // place rather than the device's.
            String currentDate = Convertor.getCurrentDateWithTimezone(forecaData.getLocation().getTzdiff(), context, SettingManager.getInstance().getDateFormat().getValue());
            views.setTextViewText(R.id.date, currentDate);
            String currentTime = Convertor.getCurrentTimeWithTimezone(forecaData.getLocation().getTzdiff());
            views.setTextViewText(R.id.time, currentTime);

            // DurationDay
            views.setTextViewText(R.id.compare, context.getString(R.string.duration_of_day) + " : " + Convertor.getTimeFromDuration(forecaData.getDaily()[0].getDl(), context));
            views.setTextViewText(R.id.fill_like, context.getString(R.string.fill_temp) + " " + Convertor.convertTemp(forecaData.getCc().getTf()) + SettingManager.getInstance().getTempUnit().getString());

            // The description resource name is "d" plus the symbol without its first character,
            // while the icon uses "i" plus the full symbol, so both come from the same
            // current-conditions symbol.
            views.setTextViewText(R.id.weatherapprox, Convertor.getStringResourceByName(context, "d" + forecaData.getCc().getS().substring(1)));
            views.setTextViewText(R.id.wind, Convertor.degToWindDirection(forecaData.getCc().getWd(), context) + " " + Convertor.convertWindSpeed(forecaData.getCc().getWs()) + SettingManager.getInstance().getWindSpeedUnit().getString());

            views.setImageViewResource(R.id.weather, ImageManager.getResId("i" + forecaData.getCc().getS(), Drawable.class));

            // Create an intent to refresh the list data.
            Intent refreshIntent = new Intent(context, WidgetProvider.class);
            refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids extra is what makes onReceive call onUpdate when this broadcast arrives.
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Get a PendingIntent for the list item click intent template, using
            // getBroadcast() because it is a broadcast intent.
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    0 /* no requestCode */, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Set up the list so that it will have a pending intent template that
            // has already been bound to an action in the broadcast receiver
            views.setOnClickPendingIntent(R.id.refresh, pending);
            // The same broadcast is the fill-in template for grid items, so tapping an item also
            // triggers a refresh.
            views.setPendingIntentTemplate(R.id.grid, pending);
            // Tapping elsewhere on the widget opens MainActivity.
            views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0 /* no requestCode */, new Intent(context, MainActivity.class), 0 /* no flags */));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Runs for the whole id array on each pass, which makes every grid reload its items
            // from the service.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.grid);
        }
    }

    /**
     * Rebuilds AllData off the main thread and publishes it to DataManager; its Boolean result
     * only decides whether the alarm is rescheduled.
     */
    public class WidgetDataAsyncTask extends AsyncTask<Location, Void, Boolean> {
        private AllData newData = new AllData();

        /**
         * Coordinates of the stored location; the selectLocation fields below re-read the same
         * object after it is placed into newData.
         */
        private float newLocationLat = 0f;
        private float newLocationLng = 0f;

        private float selectLocationLat = 0f;
        private float selectLocationLng = 0f;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(final Location... params) {
            LocationWeatherData locationWeatherData = new LocationWeatherData();

            try {
                // Recovers the saved location from the stored preference response; any exception
                // ends the task with false and leaves DataManager unchanged.
                locationWeatherData = WeatherUtill.getLocationWeatherData(mKeyResponse);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            try {
                newLocationLat = locationWeatherData.getLocationData().getGeometry().getLocation().getLat();
                newLocationLng = locationWeatherData.getLocationData().getGeometry().getLocation().getLng();

                // The current weather from this call is replaced by getWeatherByCity further down
                // when that call succeeds.
                WeatherData newWeatherData = WeatherUtill.getNewWeatherData(newLocationLat, newLocationLng);
                locationWeatherData.setCurrent(newWeatherData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            newData.setLocationWeatherData(locationWeatherData);
            LocationWeatherData tempData = newData.getLocationWeatherData();
            selectLocationLat = tempData.getLocationData().getGeometry().getLocation().getLat();
            selectLocationLng = tempData.getLocationData().getGeometry().getLocation().getLng();

            try {
                WeatherData weatherData = WeatherUtill.getWeatherByCity(selectLocationLat, selectLocationLng);

                newData.getLocationWeatherData().setCurrent(weatherData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            // Forecast, hourly and daily data are required: a failure in any of them returns false
            // before setCurrentLocation, so drawViews keeps finding incomplete data.
            try {
                ForecaData foreca = WeatherUtill.getForecaData(selectLocationLat, selectLocationLng);
                newData.getLocationWeatherData().setForecaData(foreca);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            try {
                HourlyData hourlyData = WeatherUtill.getHourlyData(selectLocationLat, selectLocationLng);
                newData.setHourlyData(hourlyData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            try {
                DailyForecastData dailyForecastData = WeatherUtill.getDailyForecastData(selectLocationLat, selectLocationLng);
                newData.setDailyForecastData(dailyForecastData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                return false;
            }

            // Air-quality data is optional: failures are logged, the field is left unset, and the
            // task continues.
            try {
                O3Data o3Data = WeatherUtill.getO3Data(selectLocationLat, selectLocationLng);
                newData.setO3Data(o3Data);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            try {
                COData coData = WeatherUtill.getCOData(selectLocationLat, selectLocationLng);
                newData.setCoData(coData);
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            try {
                AVPData avpData = WeatherUtill.getAVPData(selectLocationLat, selectLocationLng);
                newData.setAvpData(avpData);
                // A null result makes this log line throw after setAvpData has already stored it;
                // the catch below absorbs that.
                SMLog.e("DEBUG", String.format("avpData:%s", avpData.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
            }

            // Publishing happens only after all required fetches succeeded, so drawViews sees no
            // half-built object from this task.
            DataManager.getInstance().setCurrentLocation(newData);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            SMLog.e("DEBUG", String.format("GetDrawWidgetAsyncTask.onPostExecute.result:%s", isSuccess));

            // Set on success and failure alike: on success the alarm is rescheduled now for 10,000
            // ms out, so the widget redraws about 10 seconds later with the new data; on failure
            // the shorter gap takes effect at the next update broadcast.
            WIDGET_UPDATE_INTERVAL = 10 * 1000;
            if (isSuccess) {
                resetAlarm();
            }
        }
    }
}
