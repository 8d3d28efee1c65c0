/*
 * Runs an endless background loop that, for each saved location whose last successful refresh is
 * older than one or two hours, fetches current weather, forecasts and air-quality data, saves them
 * and broadcasts that data changed. Each cycle also downloads banner JSON and broadcasts it,
 * sleeps ten seconds, then broadcasts a time tick when locations exist. At 20:00 it compares each
 * location's forecast code with the enabled alarms and may start an overlay notification. Refresh
 * times are kept per list position in the UPDATE_SERVICE preferences, written by setUpdateWeather
 * and read by isUpdateWeather, while location data lives in the DataManager list, which this
 * service changes in place and then saves.
 */
package com.cyrinix.weather.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.cyrinix.weather.R;
import com.cyrinix.weather.activity.MainActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Banner.BannerResponse;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.aqicn.AQICnData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.model.other.RefreshPeriod;
import com.cyrinix.weather.notifications.OverlayServiceCommon;
import com.cyrinix.weather.task.WeatherUtill;
import com.cyrinix.weather.utility.Convertor;
import com.zenderex.tool.SMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class UpdateService extends IntentService {
    /**
     * These are the broadcast names listeners filter on: UPDATE and UPDATEWEATHERDATA after each
     * location refresh, UPDATETIME after each sleep, UPDATEADS after a banner parses.
     */
    public static String UPDATE_ACTION = "com.cyrinix.weather.UPDATE";
    public static String UPDATETIME_ACTION = "com.cyrinix.weather.UPDATETIME";
    public static String UPDATEMYLOCATION_ACTION = "com.cyrinix.weather.UPDATEMYLOCATION";
    public static String UPDATEADS_ACTION = "com.cyrinix.weather.UPDATEADS";
    public static String UPDATEWEATHERDATA_ACTION = "com.cyrinix.weather.UPDATEWEATHERDATA";
    /**
     * Refresh interval for the current cycle: 3,600,000 ms, doubled to 7,200,000 ms when the
     * setting is RefreshPeriod.two.
     */
    private long durationTimeInMillis = 1000 * 60 * 60;
    /**
     * Coordinates of the location being refreshed; set at the start of UpdateData and passed to
     * each fetch there.
     */
    private float selectLocationLat = 0.0f;
    private float selectLocationLng = 0.0f;
    /**
     * Time of the last alarm check; starting at 0 lets the first 20:00 cycle pass the one-minute
     * guard.
     */
    private long alarmCheckTime = 0;

    public UpdateService() {
        super("UpdateBackgroundService");
    }

    /**
     * The loop never breaks, so this call never returns; IntentService runs it on its single
     * worker thread, so intents sent later stay queued behind it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        while (true) {
            // Reset every cycle so the doubling does not compound and a change from two back to
            // one takes effect.
            durationTimeInMillis = 1000 * 60 * 60;
            int period = SettingManager.getInstance().getRefreshPeriod().getValue();
            if(period == RefreshPeriod.two.getValue()) {
                durationTimeInMillis *= 2;
            }

            try {
                ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
                for (int i = 0 ; i < aryLocation.size() ; i++) {
                    Calendar calCur = Calendar.getInstance(TimeZone.getTimeZone("GMT+9:00"));
                    String key = String.format("UTIME_%d", i);
                    // isUpdateWeather is true while the stored time plus the interval is still
                    // ahead. Example: last success at T, interval one hour: at T+30 min it is true
                    // and the location is skipped; at T+61 min it is false and UpdateData runs. A
                    // missing key reads as 0, so a new location is fetched at once. Keys follow
                    // list position, not the location itself.
                    if (!isUpdateWeather(key, durationTimeInMillis)) {
                        UpdateData(i);
                    }
                }

            } catch (Exception ex) {
                // One exception here ends the pass over the list, so later locations wait for the
                // next cycle.
                ex.printStackTrace();
                SMLog.e("DEBUG", ex);
            }


            getAds();

            try {
                // This sleep sets the pace of the loop; without it every check would repeat with
                // no pause.
                Thread.sleep(10000);

                if (DataManager.getInstance().getAryLocation().size() > 0) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(UPDATETIME_ACTION);
                    sendBroadcast(broadcastIntent);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // This fires on the first cycle whose clock reads 20:00. The later cycles inside that
            // minute find the last check less than a minute old.
            if(SettingManager.getInstance().isAlarmEnabled() && Convertor.getCurrentHour() == 20 && Convertor.getCurrentMinute() == 0
                    && System.currentTimeMillis() - alarmCheckTime > 60 * 1000) {
                alarmCheckTime = System.currentTimeMillis();
                checkAlarm();
            }

        }
    }

    private void checkAlarm() {
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        for(int i = 0 ; i < aryLocation.size() ; i++) {
            AllData allData = aryLocation.get(i);
            ArrayList<AlarmItemData> aryAlarmData = allData.getAlarmData();
            if(aryAlarmData == null) {
                continue;
            }

            // Takes the code of daily entry 1 and drops its first character; the rest is compared
            // with the fixed lists below.
            String strIcon = allData.getLocationWeatherData().getForecaData().getDaily()[1].getS();
            strIcon = strIcon.substring(1);

            // Each enabled entry whose type and code match calls showAlarm. Two matching entries
            // for one location show it twice. Types other than rain, snow, thunder and fog are ignored.
            for(int j = 0 ; j < aryAlarmData.size() ; j++) {
                if (aryAlarmData.get(j).isEnable()) {
                    if (aryAlarmData.get(j).getAlarmType() == AlarmData.TYPE_RAIN) {
                        if (strIcon.equals("210") || strIcon.equals("310") || strIcon.equals("410") ||
                                strIcon.equals("220") || strIcon.equals("320") || strIcon.equals("420") || strIcon.equals("430")) {
                            showAlarm(i, AlarmData.TYPE_RAIN);
                        }

                    } else if (aryAlarmData.get(j).getAlarmType() == AlarmData.TYPE_SNOW) {
                        if (strIcon.equals("211") || strIcon.equals("311") || strIcon.equals("411") ||
                                strIcon.equals("221") || strIcon.equals("321") || strIcon.equals("421") || strIcon.equals("431") ||
                                strIcon.equals("212") || strIcon.equals("312") || strIcon.equals("412") ||
                                strIcon.equals("222") || strIcon.equals("322") || strIcon.equals("422") || strIcon.equals("432")) {
                            showAlarm(i, AlarmData.TYPE_SNOW);
                        }

                    } else if (aryAlarmData.get(j).getAlarmType() == AlarmData.TYPE_THUNDER) {
                        if (strIcon.equals("240") || strIcon.equals("340") || strIcon.equals("440")) {
                            showAlarm(i, AlarmData.TYPE_THUNDER);
                        }

                    } else if (aryAlarmData.get(j).getAlarmType() == AlarmData.TYPE_FOG) {
                        if (strIcon.equals("500") || strIcon.equals("600")) {
                            showAlarm(i, AlarmData.TYPE_FOG);
                        }

                    }

                }
            }

        }

    }

    private void showAlarm(int locationIndex, int alarmType) {
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids 200 to 249 are cleared on every call, even when the check below shows
        // nothing new.
        for (int i = 200; i < 250; i++) {
            nm.cancel(i);
        }

        // Shows nothing when the bar setting is off or a PendingIntent with request code
        // locationIndex + 130 still exists, for example 132 for location 2.
        if (SettingManager.getInstance().getDisplayNotificationOnBar() && !isNotificationVisible(locationIndex + 130)) {
            ForecaData forecaData = aryLocation.get(locationIndex).getLocationWeatherData().getForecaData();

            Intent i = new Intent(this, OverlayServiceCommon.class);
            i.setAction("STAY");
            i.putExtra("packageName", getPackageName());
            // The icon name keeps the raw code with its first character, while weatherapprox looks
            // up a string resource named d plus the current code without its first character.
            i.putExtra("icon", "i" + forecaData.getDaily()[1].getS());
            i.putExtra("temp", Convertor.convertTemp(forecaData.getCc().getT()) + SettingManager.getInstance().getTempUnit().getString());
            i.putExtra("weatherapprox", Convertor.getStringResourceByName(this, "d" + (forecaData.getCc().getS()).substring(1)));
            // Min and max come from daily entry 0, each followed by the chosen unit suffix.
            i.putExtra("minmax", Convertor.convertTemp(forecaData.getDaily()[0].getTn()) + SettingManager.getInstance().getTempUnit().getString() + " / " + Convertor.convertTemp(forecaData.getDaily()[0].getTx()) + SettingManager.getInstance().getTempUnit().getString());
            i.putExtra("location", aryLocation.get(locationIndex).getLocationWeatherData().getLocationData().getAddress_components()[0].getLong_name());
            i.putExtra("updatetime", getString(R.string.last_update) + " : " + Convertor.getTimeFromDateTime(forecaData.getCc().getDt()));

            Intent mainIntent = new Intent(this, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
            // MainActivity for every alarm.
            i.putExtra("action", PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            i.putExtra("actionCount", 0);

            startService(i);
        }
    }

    private boolean isNotificationVisible(int notificationID) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_NO_CREATE returns null instead of creating one, so this is true only if a matching
        // PendingIntent for MainActivity with this request code already exists.
        return PendingIntent.getActivity(this, notificationID, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private void getAds() {
        String strData = null;
        BannerResponse response = null;
        try {
            String strUrl = "http://ads.example/API/WBanner.asp?ViewGB=B";
            strData = null;
            // Uri.encode leaves the characters in Convertor.ALLOWED_URI_CHARS as they are and
            // percent-encodes the rest.
            strUrl = Uri.encode(strUrl, Convertor.ALLOWED_URI_CHARS);
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are appended without their line breaks, which the JSON parser does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            conn.disconnect();

            strData = sb.toString();
            response = new Gson().fromJson(strData, BannerResponse.class);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
            }
        }

        if(response != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(UPDATEADS_ACTION);
            broadcastIntent.setPackage(getPackageName());
            // The raw JSON string is sent rather than the parsed object, and setPackage limits
            // delivery to this app.
            broadcastIntent.putExtra("data", strData);
            sendBroadcast(broadcastIntent);
        }
    }

    private void UpdateData(int index) {
        SMLog.e("DEBUG", String.format("UpdateService.UpdateData.index:%d", index));
        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
        LocationWeatherData locationWeatherData = aryLocation.get(index).getLocationWeatherData();
        selectLocationLat = locationWeatherData.getLocationData().getGeometry().getLocation().getLat();
        selectLocationLng = locationWeatherData.getLocationData().getGeometry().getLocation().getLng();

        boolean fetched = false;
        // Each fetch has its own try, so one failed source does not stop the others; a failed
        // source keeps its previous value because its setter is skipped.
        try {
            WeatherData weatherData = WeatherUtill.getWeatherByCity(selectLocationLat, selectLocationLng);
            // Results are written into the AllData object in place, so the DataManager list
            // already holds them when save runs.
            aryLocation.get(index).getLocationWeatherData().setCurrent(weatherData);
            fetched = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            ForecaData forecaData = WeatherUtill.getForecaData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).getLocationWeatherData().setForecaData(forecaData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            HourlyData hourlyData = WeatherUtill.getHourlyData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setHourlyData(hourlyData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            DailyForecastData dailyForecastData = WeatherUtill.getDailyForecastData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setDailyForecastData(dailyForecastData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            O3Data o3Data = WeatherUtill.getO3Data(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setO3Data(o3Data);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            COData coData = WeatherUtill.getCOData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setCoData(coData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            AVPData avpData = WeatherUtill.getAVPData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setAvpData(avpData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        try {
            AQICnData aqiCnData = WeatherUtill.getAQICnData(selectLocationLat, selectLocationLng);
            aryLocation.get(index).setAqiCnData(aqiCnData);
        } catch (Exception ex) {
            ex.printStackTrace();
            SMLog.e("DEBUG", ex);
        }

        // The save and the broadcasts below happen even if every fetch failed. The timestamp is set
        // only once the current weather came, so a failed location is fetched on the next cycle.
        DataManager.getInstance().save();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(UPDATE_ACTION);
        sendBroadcast(broadcastIntent);

        Intent weatherDataIntent = new Intent();
        weatherDataIntent.setAction(UPDATEWEATHERDATA_ACTION);
        sendBroadcast(weatherDataIntent);


        String key = String.format("UTIME_%d", index);
        if (fetched)
            setUpdateWeather(key);

    }

    public long getUpdateWeather(String key) {
        SharedPreferences prefs = getSharedPreferences("UPDATE_SERVICE", MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public boolean isUpdateWeather(String key, long duration) {
        Calendar calCur = Calendar.getInstance(TimeZone.getTimeZone("GMT+9:00"));
        // getTimeInMillis gives epoch milliseconds, so the GMT+9 zone does not change the value
        // compared here.
        long curTime = calCur.getTimeInMillis();
        long prefTime = getUpdateWeather(key);
        prefTime = prefTime + duration;

        if (curTime < prefTime)
            return true;
        else
            return false;
    }

    public void setUpdateWeather(String key) {
        Calendar calCur = Calendar.getInstance(TimeZone.getTimeZone("GMT+9:00"));
        // Stores the same epoch milliseconds that isUpdateWeather later adds the interval to.
        long curTime = calCur.getTimeInMillis();

        SharedPreferences prefs = getSharedPreferences("UPDATE_SERVICE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, curTime);
        // commit writes synchronously, so the next cycle's isUpdateWeather already sees the new
        // time.
        editor.commit();
    }

}
