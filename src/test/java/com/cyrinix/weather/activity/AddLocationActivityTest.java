/*
 * Each test builds state with Fixtures.savePlace, opens DailyActivity and starts
 * AddLocationActivity from the intent Daily asked a result for, then drives search, taps, removal
 * or the map. returnToDaily hands the finished screen's result back to that same request.
 * assertDailyShows checks Daily against DataManager's list and SettingManager's last index. Both
 * managers are shared singletons, so counts are rechecked after load() to prove what reached
 * storage.
 */
package com.cyrinix.weather.activity;

import static com.cyrinix.weather.Fixtures.idleUntil;
import static com.cyrinix.weather.Fixtures.savePlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.utility.Convertor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Adding, selecting and removing saved locations from DailyActivity against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {
    /**
     * The screen that asked for a result; returnToDaily delivers the result to it.
     */
    private DailyActivity daily;
    /**
     * The request that screen made; the result must go back under this same request.
     */
    private Intent request;

    /** DataManager outlives a test in its sandbox: the next one starts with no position. */
    @After
    public void forgetPosition() {
        DataManager.getInstance().setCurrentLocation(null);
    }

    private AddLocationActivity openAdd(String... places) throws Exception {
        // Places are saved one at a time in order, so the first name becomes index 0.
        for (String place : places) savePlace(place);
        daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        daily.findViewById(R.id.btn_add).performClick();
        request = shadowOf(daily).getNextStartedActivityForResult().intent;
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class, request).setup().get();
        ListView list = add.findViewById(R.id.listview);
        // The screen opens listing every saved place, one row each: with Seoul and Busan it waits
        // for two rows, and with none it passes on the first check.
        assertTrue(idleUntil(() -> list.getChildCount() == places.length));
        return add;
    }

    private static ListView search(AddLocationActivity add, String name, int rows) throws Exception {
        ((EditText) add.findViewById(R.id.search)).setText(name);
        add.findViewById(R.id.btn_search).performClick();
        ListView list = add.findViewById(R.id.listview);
        // The search shows a dialog while it runs; the wait needs that dialog hidden and the row
        // count reached, where rows is 0 for a name with no match.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() == rows));
        return list;
    }

    private static String region(ListView list, int row) {
        // row is a position among the list's laid-out children, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.region)).getText().toString();
    }

    /** Hands the result of a finished screen to DailyActivity, as the system does for its request. */
    private void returnToDaily(android.app.Activity finished) {
        // The screen must have called finish(); its result code and data then go to Daily's
        // onActivityResult for the original request.
        assertTrue(finished.isFinishing());
        shadowOf(daily).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** DailyActivity shows saved entry index, with its forecast, and the dialog is gone. */
    private void assertDailyShows(int index, String name) throws Exception {
        ArrayList<AllData> locations = DataManager.getInstance().getAryLocation();
        // A dialog that is still showing means Daily is still busy; null covers a run where no
        // dialog was shown.
        assertTrue(idleUntil(() -> SettingManager.getInstance().getLastIndex() == index
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())));
        AllData shown = locations.get(index);
        // The name is the long_name of the first political component of the chosen geocoder
        // result.
        assertEquals(name, shown.getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name());
        assertEquals(shown, ((Spinner) daily.findViewById(R.id.spinner)).getSelectedItem());
        // Entry 0's tx, passed through Convertor.convertTemp, is the text the temperature view
        // must show.
        float max = shown.getLocationWeatherData().getForecaData().getDaily()[0].getTx();
        assertEquals(Convertor.convertTemp(max), ((TextView) daily.findViewById(R.id.temperature)).getText().toString());
        // The list shows one row per forecast day.
        assertEquals(shown.getLocationWeatherData().getForecaData().getDaily().length,
                ((ListView) daily.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void searchedPlaceIsAddedAndShownWithItsForecast() throws Exception {
        AddLocationActivity add = openAdd("Seoul");
        ListView list = search(add, "Busan", 1);
        // The results replace the saved rows, leaving one row for the found place.
        assertEquals("Busan", region(list, 0));
        // The row showed Seoul's weather before; a found place has none yet.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.temperature)).getText().toString());
        // Tapping a found place adds it; with Seoul at 0, Busan becomes index 1.
        list.getChildAt(0).performClick();
        returnToDaily(add);
        assertDailyShows(1, "Busan");
        // Reloading from storage makes the count check what was saved, not only the list in
        // memory.
        DataManager.getInstance().load();
        assertEquals(2, DataManager.getInstance().getAryLocation().size());
    }

    @Test
    public void savedLocationIsSelected() throws Exception {
        AddLocationActivity add = openAdd("Seoul", "Busan");
        ListView list = add.findViewById(R.id.listview);
        // Saved rows follow save order, so Busan is row 1.
        assertEquals("Busan", region(list, 1));
        // Tapping a saved row selects it without adding a copy, so the count stays 2.
        list.getChildAt(1).performClick();
        returnToDaily(add);
        assertDailyShows(1, "Busan");
        assertEquals(2, DataManager.getInstance().getAryLocation().size());
    }

    @Test
    public void savedLocationIsRemovedAndTheListCleared() throws Exception {
        AddLocationActivity add = openAdd("Seoul", "Busan");
        ListView list = search(add, "Busan", 1);
        View remove = list.getChildAt(0).findViewById(R.id.remove);
        // A search match that is already saved shows its remove button.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // After removal the search is cleared and the list goes back to the saved places, now
        // Seoul alone.
        assertTrue(idleUntil(() -> list.getChildCount() == 1 && region(list, 0).equals("Seoul")));
        assertEquals("", ((EditText) add.findViewById(R.id.search)).getText().toString());
        DataManager.getInstance().load();
        assertEquals(1, DataManager.getInstance().getAryLocation().size());
    }

    @Test
    public void tappedMapPlaceIsAdded() throws Exception {
        AddLocationActivity add = openAdd("Seoul");
        add.findViewById(R.id.btn_map).performClick();
        Intent mapIntent = shadowOf(add).getNextStartedActivity();
        // The map screen passes its result straight to Daily's request, which is why returnToDaily
        // later takes the map and not this screen.
        assertTrue((mapIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(add.isFinishing());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        // The map fragment's view is a TextView here, and its text lists the marked places one per
        // line.
        TextView mapView = (TextView) map.getFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(idleUntil(() -> mapView.getText().toString().equals("Seoul")));
        // The open Pacific has no address: no marker, and Add stays off.
        long now = SystemClock.uptimeMillis();
        // Through the projection, x = width/12 gives longitude 1/12 × 360 − 180 = −150 and y =
        // height/2 gives latitude 90 − 0.5 × 180 = 0; only ACTION_UP is sent.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 12f, mapView.getHeight() / 2f, 0));
        // The address lookup shows a dialog, and the text and button are read only once it closes.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Seoul", mapView.getText().toString());
        assertFalse(map.findViewById(R.id.btn_add).isEnabled());
        // London, by the stand-in's projection of the world onto the view
        float x = (float) ((-0.1278 + 180) / 360 * mapView.getWidth()), y = (float) ((90 - 51.5074) / 180 * mapView.getHeight());
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(idleUntil(() -> map.findViewById(R.id.btn_add).isEnabled()));
        // A found place is added as a new line after the saved ones.
        assertEquals("Seoul\nLondon", mapView.getText().toString());
        map.findViewById(R.id.btn_add).performClick();
        // Add finishes the map screen only after work that can take several looper rounds.
        assertTrue(idleUntil(map::isFinishing));
        returnToDaily(map);
        assertDailyShows(1, "London");
    }

    @Test
    public void currentPositionIsAddedOnceThenSelected() throws Exception {
        savePlace("Seoul");
        daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        // Cleared after Daily is built and before the new position is set, so the wait below
        // passes only once this position has been taken.
        forgetPosition();
        Location here = new Location("gps");
        here.setLatitude(35.18);
        here.setLongitude(129.07);
        // The checks below expect this position to resolve to Busan.
        DataManager.getInstance().setMyLocation(here, false);
        assertTrue(idleUntil(() -> DataManager.getInstance().getCurrentLocation() != null));
        // On the first tap the position is not saved yet, so it is added after Seoul as index 1.
        daily.findViewById(R.id.setposition).performClick();
        assertDailyShows(1, "Busan");
        ((Spinner) daily.findViewById(R.id.spinner)).setSelection(0);
        assertTrue(idleUntil(() -> SettingManager.getInstance().getLastIndex() == 0));
        // On the second tap, with Seoul selected, the saved entry is selected again instead of a
        // copy being added, so there are still 2.
        daily.findViewById(R.id.setposition).performClick();
        assertDailyShows(1, "Busan");
        assertEquals(2, DataManager.getInstance().getAryLocation().size());
    }

    @Test
    public void emptyNameIsNotSearchedAndNoResultIsTold() throws Exception {
        AddLocationActivity add = openAdd("Seoul");
        // A blank box starts no search, so no dialog has been shown at all.
        add.findViewById(R.id.btn_search).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        ListView list = search(add, "Atlantis", 0);
        // A search with no match leaves the list empty and tells the user with a toast.
        assertEquals(add.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        ArrayList<View> clear = new ArrayList<>();
        // findViewsWithText matches contained text regardless of case, and get(0) throws if
        // nothing matches.
        add.getWindow().getDecorView().findViewsWithText(clear, "Clear", View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        // Clear restores the saved places and empties the box.
        assertTrue(idleUntil(() -> list.getChildCount() == 1 && region(list, 0).equals("Seoul")));
        assertEquals("", ((EditText) add.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void savedPlaceFoundBySearchReturnsItsSavedIndex() throws Exception {
        AddLocationActivity add = openAdd("Seoul", "Busan");
        ListView list = search(add, "Busan", 1);
        list.getChildAt(0).performClick();
        // The result carries the saved index under select_index; -1 would mean the extra is
        // missing.
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("select_index", -1));
        assertEquals(2, DataManager.getInstance().getAryLocation().size());
    }
}
