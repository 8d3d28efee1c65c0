/*
 * Robolectric tests for MainActivity. The first test checks the place name and temperature shown
 * after launch. Another checks that refresh shows a dialog, fetches the forecast again and redraws
 * once the dialog closes. Others check that UpdateService broadcasts redraw the screen, that each
 * button starts its own screen, and how the back button behaves depending on whether a banner
 * broadcast arrived first. The DataManager and SettingManager singletons keep their state from one
 * test to the next, so each test sets up what it relies on.
 */
package com.cyrinix.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.R;
import com.cyrinix.weather.StartApp;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.utility.Convertor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs before every test, so a position located by an earlier test cannot decide which place
     * MainActivity shows.
     */
    @Before
    public void noLocatedPosition() {
        // DataManager outlives each test's application.
        DataManager.getInstance().setCurrentLocation(null);
    }

    @Test
    public void launchShowsWeatherOfThePosition() throws Exception {
        MainActivity main = StartApp.launch();
        // Index 0 of the location list is the place the launched screen shows. Its expected
        // temperature goes through the same Convertor.convertTemp the screen uses, so the check
        // follows whatever unit setting is active instead of fixing a number.
        AllData place = DataManager.getInstance().getAryLocation().get(0);
        assertEquals("Jung-gu Seoul South Korea", ((TextView) main.findViewById(R.id.locationname)).getText().toString());
        assertEquals(Convertor.convertTemp(place.getLocationWeatherData().getForecaData().getCc().getT()),
                ((TextView) main.findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    public void refreshFetchesTheChosenLocationAgain() throws Exception {
        final AllData place = Fixtures.savePlace("Busan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forecast is cleared only after the screen is set up, so a non-null forecast at the
        // end can only come from the refresh, not from the saved fixture.
        place.getLocationWeatherData().setForecaData(null);
        main.findViewById(R.id.btn_refresh).performClick();
        // The dialog must still be showing right after the click, so the fetch cannot have run to
        // completion inside performClick.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // idleUntil's result is asserted, so the test fails if the dialog never closes instead of
        // reading a forecast that is not there yet.
        assertTrue(Fixtures.idleUntil(() -> !dialog.isShowing()));
        assertNotNull(place.getLocationWeatherData().getForecaData());
        assertEquals(Convertor.convertTemp(place.getLocationWeatherData().getForecaData().getCc().getT()),
                ((TextView) main.findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void fetchesWhereTheDecimalSeparatorIsAComma() throws Exception {
        AllData place = Fixtures.savePlace("Busan");
        assertNotNull(place.getLocationWeatherData().getCurrent());
        assertNotNull(place.getLocationWeatherData().getForecaData());
    }

    @Test
    public void redrawsOnTheServiceBroadcasts() throws Exception {
        Fixtures.savePlace("Busan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unit changes after setup, so the label at the end can only match if handling the
        // broadcast redrew the screen.
        SettingManager.getInstance().setTempUnit(TempUnit.Celsius);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UpdateService.UPDATETIME_ACTION));
        // Delivering the broadcast is queued on the main looper, and idle runs it before the label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TempUnit.Celsius.getString(), ((TextView) main.findViewById(R.id.temperatureunit)).getText().toString());
    }

    @Test
    public void buttonsOpenTheScreens() throws Exception {
        Fixtures.savePlace("Busan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], so a
        // new button needs its screen at the same index.
        int[] buttons = {R.id.btn_daily, R.id.btn_hourly, R.id.btn_pollution, R.id.btn_sun, R.id.btn_sunmoon, R.id.btn_satelite, R.id.btn_setting};
        Class<?>[] screens = {DailyActivity.class, HourlyActivity.class, PollutionActivity.class, SunActivity.class, SunMoonActivity.class, SateliteActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backHandsTheBannerOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any banner arrives, the waiting view is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.waiting).getVisibility());
        // A minimal banner JSON with rt "ok", sent as the "data" extra the same way UpdateService
        // sends it.
        String banner = "{\"paramset\":{\"rt\":\"ok\",\"adtype\":\"I\"}}";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UpdateService.UPDATEADS_ACTION).putExtra("data", banner));
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalAdsActivity.class.getName(), started.getComponent().getClassName());
        // The banner JSON reaches FinalAdsActivity unchanged under the "StringFinalAds" extra.
        assertEquals(banner, started.getStringExtra("StringFinalAds"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithoutBannerOnlyFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // With no banner received, back starts nothing and only finishes the activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
