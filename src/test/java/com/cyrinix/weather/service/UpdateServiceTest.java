package com.cyrinix.weather.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.activity.SplashActivity;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Banner.BannerResponse;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.other.RefreshPeriod;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final long MINUTE = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences updated = app.getSharedPreferences("UPDATE_SERVICE", Context.MODE_PRIVATE);

    /** The service loops for ever; this one ends its first cycle at the given broadcast. */
    static class OneCycle extends UpdateService {
        static class Done extends Error {
        }

        private final String last;

        OneCycle(String last) {
            this.last = last;
        }

        @Override
        public void sendBroadcast(Intent intent) {
            super.sendBroadcast(intent);
            if (intent.getAction().equals(last)) throw new Done();
        }
    }

    private void runCycle(Intent intent, String last) {
        try {
            IntentServiceController.of(new OneCycle(last), intent).create().get().onHandleIntent(intent);
        } catch (OneCycle.Done ended) {
        }
    }

    /** Two saved places, last updated the given minutes ago. */
    private AllData[] placesUpdated(long minutesAgo0, long minutesAgo1) throws Exception {
        AllData[] places = {Fixtures.savePlace("Jung-gu"), Fixtures.savePlace("Busan")};
        long now = Calendar.getInstance().getTimeInMillis();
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
        app.deleteFile("data.json");
        long start = Calendar.getInstance().getTimeInMillis();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        shadowOf(app).clearBroadcastIntents();
        runCycle(started, UpdateService.UPDATETIME_ACTION);

        assertNotSame(stale, foreca(places[0]));
        assertSame(fresh, foreca(places[1]));
        assertTrue(updated.getLong("UTIME_0", 0) >= start);
        assertTrue(app.getFileStreamPath("data.json").exists());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
        assertEquals(Arrays.asList(UpdateService.UPDATE_ACTION, UpdateService.UPDATEWEATHERDATA_ACTION,
                UpdateService.UPDATEADS_ACTION, UpdateService.UPDATETIME_ACTION), actions);
        String banner = shadowOf(app).getBroadcastIntents().get(2).getStringExtra("data");
        assertEquals("ok", new Gson().fromJson(banner, BannerResponse.class).getParamset().getRt());
    }

    @Test
    public void twoHourPeriodLeavesLocationsUpdatedWithinTwoHours() throws Exception {
        SettingManager.getInstance().setRefreshPeriod(RefreshPeriod.two);
        AllData[] places = placesUpdated(90, 121);
        ForecaData recent = foreca(places[0]), old = foreca(places[1]);

        runCycle(new Intent(app, UpdateService.class), UpdateService.UPDATEADS_ACTION);

        assertSame(recent, foreca(places[0]));
        assertNotSame(old, foreca(places[1]));
    }
}
