package com.cyrinix.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.activity.MainActivity;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.notifications.OverlayServiceCommon;
import com.cyrinix.weather.utility.Convertor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateServiceTest.EightPmUtc.class)
public class UpdateServiceTest {
    static class EndOfRun extends RuntimeException {
    }

    /**
     * The service's clock reads 20:00 (UTC) on the loop's first pass, which also cuts short the
     * 10 s sleep of the next pass; the second pass ends the service's endless loop.
     */
    @Implements(Convertor.class)
    public static class EightPmUtc {
        static int reads;

        @Implementation
        protected static int getCurrentHour() {
            if (reads++ > 0) throw new EndOfRun();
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
        ServiceController<OverlayServiceCommon> overlay = Robolectric.buildService(OverlayServiceCommon.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(busan.getLocationWeatherData().getLocationData().getAddress_components()[0].getLong_name(),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String temp = Convertor.convertTemp(busan.getLocationWeatherData().getForecaData().getCc().getT());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith(temp + SettingManager.getInstance().getTempUnit().getString() + " "));
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());

        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherTypeOrDisabledAlarmPostsNothing() throws Exception {
        runCheck(alarm(AlarmData.TYPE_SNOW, true), alarm(AlarmData.TYPE_RAIN, false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
