/*
 * Robolectric tests of the home-screen weather widget, from placement to drawn data and the next
 * scheduled update. placeWidget runs before each test: it starts WebServicesStandIn, clears the
 * DataManager's current location and creates one widget whose id the helpers use. The first test
 * goes through the splash screen with a simulated position and checks texts, icons, the seven-day
 * grid and refresh. The second starts without data and follows the ten-second alarm to a drawn
 * widget.
 */
package com.cyrinix.weather.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.R;
import com.cyrinix.weather.activity.SplashActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.stubs.WebServicesStandIn;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Shadow of the system alarm service, read to see when the widget set its next update.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private int id;

    @Before
    public void placeWidget() throws Exception {
        WebServicesStandIn.start();
        // The data manager outlives a test; a new process has no current location.
        DataManager.getInstance().setCurrentLocation(null);
        // Each test gets a fresh widget id, and widget() looks up its current view by this id.
        id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
    }

    private View widget() {
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    private static int icon(View view, int viewId) {
        return shadowOf(((ImageView) view.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private long untilNextUpdate() {
        return alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void launchDrawsCurrentLocationAndSevenDays() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper 2.1 seconds, running whatever the splash screen posted for that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5579);
        here.setLongitude(126.9941);
        // The fix is delivered to the listeners registered on the location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The data view becoming visible marks the first complete draw; the asserts below read
        // that state.
        assertTrue(Fixtures.idleUntil(() -> widget().findViewById(R.id.data).getVisibility() == View.VISIBLE));

        AllData current = DataManager.getInstance().getCurrentLocation();
        ForecaData foreca = current.getLocationWeatherData().getForecaData();
        DailyData[] days = foreca.getDaily();
        // The header appends the unit after every temperature, unlike the grid cells below.
        String unit = SettingManager.getInstance().getTempUnit().getString();
        View view = widget();
        assertEquals(View.GONE, view.findViewById(R.id.waiting_container).getVisibility());
        assertEquals(current.getLocationWeatherData().getLocationData().getTotalPolitical(), text(view, R.id.locationname));
        // A date like 2023.11.15 and a 12-hour time like 07:13 AM; the clock is not fixed, so only
        // the shape is checked.
        assertTrue(text(view, R.id.date).matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
        assertTrue(text(view, R.id.time).matches("\\d\\d:\\d\\d (AM|PM)"));
        assertEquals(Convertor.convertTemp(foreca.getCc().getT()), text(view, R.id.temperature));
        assertEquals(unit, text(view, R.id.temperatureunit));
        assertEquals(Convertor.convertTemp(days[0].getTn()) + unit + "/" + Convertor.convertTemp(days[0].getTx()) + unit, text(view, R.id.minmax));
        assertEquals(app.getString(R.string.fill_temp) + " " + Convertor.convertTemp(foreca.getCc().getTf()) + unit, text(view, R.id.fill_like));
        // The condition text is looked up as d plus the code without its first letter, so night
        // codes use the day string.
        assertEquals(app.getString(app.getResources().getIdentifier("d" + foreca.getCc().getS().substring(1), "string", app.getPackageName())),
                text(view, R.id.weatherapprox));
        // Only the end, the speed and its unit, is checked.
        assertTrue(text(view, R.id.wind).endsWith(" " + Convertor.convertWindSpeed(foreca.getCc().getWs()) + SettingManager.getInstance().getWindSpeedUnit().getString()));
        assertEquals(app.getString(R.string.duration_of_day) + " : " + Convertor.getTimeFromDuration(days[0].getDl(), app), text(view, R.id.compare));
        assertNotEquals(0, icon(view, R.id.weather));
        // The icon is the drawable named i plus the full code, day or night letter included.
        assertEquals(ImageManager.getResId("i" + foreca.getCc().getS(), Drawable.class), icon(view, R.id.weather));
        // The next update comes in an hour.
        assertTrue(untilNextUpdate() > 59 * 60 * 1000);

        // Robolectric's widget host binds no remote adapter: ask the grid's service as the launcher would.
        Intent service = new Intent(app, GridWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The same intent, carrying the widget id, both starts the service and asks it for the
        // factory.
        RemoteViewsService.RemoteViewsFactory cells = Robolectric.buildService(GridWidgetService.class, service).create().get().onGetViewFactory(service);
        assertEquals(7, cells.getCount());
        for (int i = 0; i < 7; i++) {
            // apply inflates the cell's RemoteViews into a real view without a parent.
            View cell = cells.getViewAt(i).apply(app, null);
            // A cell shows only the first letter of the weekday, and its temperatures carry no
            // unit.
            assertEquals(Convertor.getWeekdayFromDate(days[i].getDt()).substring(0, 1), text(cell, R.id.weekday));
            assertEquals(Convertor.convertTemp(days[i].getTn()) + "/" + Convertor.convertTemp(days[i].getTx()), text(cell, R.id.minmax));
            assertNotEquals(0, icon(cell, R.id.weather));
        }

        // Cleared so that the click's broadcast is the first one recorded.
        shadowOf(app).clearBroadcastIntents();
        view.findViewById(R.id.refresh).performClick();
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        // The refresh sends an update for this widget's id, as the system would.
        assertEquals(id, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void withoutDataWaitsThenDrawsFromSavedAnswer() throws Exception {
        // The geocoding answer an earlier launch saved.
        DataManager.getInstance().saveLocationInfo(WebServicesStandIn.answer("https://maps.google.com/maps/api/geocode/json?address=35.1796,129.0756", Instant.now()));
        // An update broadcast for this widget, sent while the DataManager holds no current
        // location.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(getMainLooper()).idle();
        // With no data, the waiting view shows and the data view stays hidden.
        assertEquals(View.VISIBLE, widget().findViewById(R.id.waiting_container).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.data).getVisibility());

        // Once the data is fetched, the next update is set ten seconds ahead.
        PendingIntent first = alarms.peekNextScheduledAlarm().operation;
        assertTrue(Fixtures.idleUntil(() -> alarms.peekNextScheduledAlarm().operation != first));
        assertTrue(untilNextUpdate() <= 10 * 1000);
        AllData fetched = DataManager.getInstance().getCurrentLocation();
        // The data is already fetched, yet the widget keeps waiting until the alarm fires.
        assertNotNull(fetched);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.waiting_container).getVisibility());

        // Firing sends the alarm's PendingIntent, and idling runs the update it triggers.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, widget().findViewById(R.id.data).getVisibility());
        assertEquals(fetched.getLocationWeatherData().getLocationData().getTotalPolitical(), text(widget(), R.id.locationname));
        // After a drawn update, the interval is back to about an hour.
        assertTrue(untilNextUpdate() > 59 * 60 * 1000);
    }
}
