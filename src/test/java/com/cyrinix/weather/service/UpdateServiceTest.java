/*
 * Robolectric tests for UpdateService's endless loop. The loop is stopped in one of two ways:
 * OneCycle throws at a chosen broadcast, or the EightPmUtc shadow throws on its third hour read.
 * The tests check that only locations older than the refresh period get new forecasts, and that
 * broadcasts go out in a fixed order. They also check that a rain alarm for tomorrow at 20:00
 * starts OverlayServiceCommon, which posts one notification opening MainActivity. Per-location
 * update times live in the UPDATE_SERVICE preferences under UTIME_<index>, in milliseconds.
 */
package com.cyrinix.weather.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.activity.MainActivity;
import com.cyrinix.weather.activity.SplashActivity;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Banner.BannerResponse;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.other.RefreshPeriod;
import com.cyrinix.weather.notifications.OverlayServiceCommon;
import com.cyrinix.weather.utility.Convertor;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateServiceTest.EightPmUtc.class)
public class UpdateServiceTest {
    private static final long MINUTE = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences updated = app.getSharedPreferences("UPDATE_SERVICE", Context.MODE_PRIVATE);

    /** The service loops for ever; this one ends its first cycle at the given broadcast. */
    static class OneCycle extends UpdateService {
        /**
         * An Error rather than an Exception, so catch blocks for Exception inside the loop cannot
         * swallow it.
         */
        static class Done extends Error {
        }

        private final String last;

        OneCycle(String last) {
            this.last = last;
        }

        @Override
        public void sendBroadcast(Intent intent) {
            // The broadcast is sent before the throw, so the last action still appears among the
            // recorded broadcasts.
            super.sendBroadcast(intent);
            if (intent.getAction().equals(last)) throw new Done();
        }
    }

    private void runCycle(Intent intent, String last) {
        try {
            // onHandleIntent is called directly on the test thread after create(). It runs until
            // OneCycle throws Done.
            IntentServiceController.of(new OneCycle(last), intent).create().get().onHandleIntent(intent);
        } catch (OneCycle.Done ended) {
        }
    }

    /** Two saved places, last updated the given minutes ago. */
    private AllData[] placesUpdated(long minutesAgo0, long minutesAgo1) throws Exception {
        AllData[] places = {Fixtures.savePlace("Jung-gu"), Fixtures.savePlace("Busan")};
        long now = Calendar.getInstance().getTimeInMillis();
        // Each place's update time is set that many minutes back from now; for example, 61 writes
        // now minus 61 minutes.
        updated.edit().putLong("UTIME_0", now - minutesAgo0 * MINUTE).putLong("UTIME_1", now - minutesAgo1 * MINUTE).commit();
        return places;
    }

    private static ForecaData foreca(AllData place) {
        return place.getLocationWeatherData().getForecaData();
    }

    @Test
    public void launchStartsCycleThatRefreshesStaleLocationAndBroadcasts() throws Exception {
        AllData[] places = placesUpdated(61, 1);
        ForecaData stale = foreca(places[0]), fresh = foreca(places[1]);
        // Deleting data.json first means its presence afterwards shows the cycle saved the places.
        app.deleteFile("data.json");
        long start = Calendar.getInstance().getTimeInMillis();

        // Granting both permissions up front lets the splash screen go on to start the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by 2.1 s so the splash screen's delayed work runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // Clears earlier broadcasts so the list below holds only those from this cycle.
        shadowOf(app).clearBroadcastIntents();
        runCycle(started, UpdateService.UPDATETIME_ACTION);

        // A new forecast object means the 61-minute-old place was refreshed; the 1-minute-old
        // place keeps its original object.
        assertNotSame(stale, foreca(places[0]));
        assertSame(fresh, foreca(places[1]));
        assertTrue(updated.getLong("UTIME_0", 0) >= start);
        assertTrue(app.getFileStreamPath("data.json").exists());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
        assertEquals(Arrays.asList(UpdateService.UPDATE_ACTION, UpdateService.UPDATEWEATHERDATA_ACTION,
                UpdateService.UPDATEADS_ACTION, UpdateService.UPDATETIME_ACTION), actions);
        // The third broadcast is UPDATEADS_ACTION, whose "data" extra must parse as a banner with
        // rt "ok".
        String banner = shadowOf(app).getBroadcastIntents().get(2).getStringExtra("data");
        assertEquals("ok", new Gson().fromJson(banner, BannerResponse.class).getParamset().getRt());
    }

    @Test
    public void twoHourPeriodLeavesLocationsUpdatedWithinTwoHours() throws Exception {
        SettingManager.getInstance().setRefreshPeriod(RefreshPeriod.two);
        // With a two-hour period, 90 minutes counts as fresh and 121 minutes as stale.
        AllData[] places = placesUpdated(90, 121);
        ForecaData recent = foreca(places[0]), old = foreca(places[1]);

        // The cycle is stopped at the ads broadcast, after the weather pass.
        runCycle(new Intent(app, UpdateService.class), UpdateService.UPDATEADS_ACTION);

        assertSame(recent, foreca(places[0]));
        assertNotSame(old, foreca(places[1]));
    }

    static class EndOfRun extends RuntimeException {
    }

    /**
     * The service's clock reads 20:00 (UTC) on the loop's first two passes, each of which also cuts
     * short the 10 s sleep of the next pass; the third pass ends the service's endless loop.
     */
    @Implements(Convertor.class)
    public static class EightPmUtc {
        /**
         * Counts hour reads across calls; runCheck resets it before each run.
         */
        static int reads;

        @Implementation
        protected static int getCurrentHour() {
            // Reads 0 and 1 return 20; the third read throws EndOfRun and leaves the loop.
            if (reads++ > 1) throw new EndOfRun();
            // Setting the interrupt flag makes the next Thread.sleep throw InterruptedException at
            // once, so the loop does not wait 10 s.
            Thread.currentThread().interrupt();
            return 20;
        }

        @Implementation
        protected static int getCurrentMinute() {
            return 0;
        }
    }

    private static AlarmItemData alarm(int type, boolean enable) {
        AlarmItemData item = new AlarmItemData();
        item.setAlarmType(type);
        item.setEnable(enable);
        return item;
    }

    /** Saves Busan with tomorrow's rain and the given alarms, then runs the service's loop once. */
    private static AllData runCheck(AlarmItemData... alarms) throws Exception {
        AllData busan = Fixtures.savePlace("Busan");
        // Index 1 of the daily forecast is tomorrow.
        busan.getLocationWeatherData().getForecaData().getDaily()[1].setS("d310");
        busan.setAlarmData(new ArrayList<>(Arrays.asList(alarms)));
        SettingManager.getInstance().setAlarmEnabled(true);

        UpdateService service = Robolectric.buildIntentService(UpdateService.class).create().get();
        service.setUpdateWeather("UTIME_0"); // fresh: the pass keeps the forecast set above
        EightPmUtc.reads = 0;
        Thread.currentThread().interrupt(); // cuts short the first pass's sleep
        try {
            service.onHandleIntent(new Intent(service, UpdateService.class));
        } catch (EndOfRun end) {
        }
        return busan;
    }

    @Test
    public void rainTomorrowPostsTheLocationsWeatherOpeningMainActivity() throws Exception {
        AllData busan = runCheck(alarm(AlarmData.TYPE_RAIN, true));
        Application app = RuntimeEnvironment.getApplication();
        // Builds the service the alarm check started from its intent and delivers one start
        // command, which posts the notification.
        ServiceController<OverlayServiceCommon> overlay = Robolectric.buildService(OverlayServiceCommon.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(busan.getLocationWeatherData().getLocationData().getAddress_components()[0].getLong_name(),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String temp = Convertor.convertTemp(busan.getLocationWeatherData().getForecaData().getCc().getT());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text starts with the current temperature, its unit label and a space.
        assertTrue(text, text.startsWith(temp + SettingManager.getInstance().getTempUnit().getString() + " "));
        // After posting, the overlay service stops itself.
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());

        // The second pass inside 20:00 shows it no more.
        assertNull(shadowOf(app).getNextStartedService());
        // Sending the notification's content intent starts MainActivity.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherTypeOrDisabledAlarmPostsNothing() throws Exception {
        // An enabled snow alarm and a disabled rain alarm: neither starts the overlay service,
        // despite tomorrow's rain.
        runCheck(alarm(AlarmData.TYPE_SNOW, true), alarm(AlarmData.TYPE_RAIN, false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
