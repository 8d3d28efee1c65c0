/*
 * These tests cover AlarmActivity, reached from the settings screen or started directly, over
 * places saved through Fixtures. click() presses the first view whose text contains the given
 * string, and alarm() builds an enabled AlarmItemData for a place index. Alarms live in each
 * AllData's alarm list, so the assertions read them there and, after a pause, from storage through
 * DataManager.load().
 */
package com.cyrinix.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.weather.Fixtures;
import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws when no view contains the text.
        found.get(0).performClick();
    }

    private static AlarmItemData alarm(int type, int index) {
        AlarmItemData item = new AlarmItemData();
        item.setAlarmType(type);
        item.setAllDataIndex(index);
        item.setEnable(true);
        return item;
    }

    @Test
    public void alarmAddedFromSettingsIsListed() throws Exception {
        Fixtures.savePlace("Seoul");
        AllData busan = Fixtures.savePlace("Busan");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, "Weather alarms");
        // Built from the intent that Settings started for its Weather alarms entry.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Spinner position 1 is the second saved place, Busan; the alarm condition is picked by
        // its label.
        click(activity, activity.getString(R.string.alarm_raining));
        activity.findViewById(R.id.btn_add).performClick();

        // The new alarm is stored in Busan's own alarm list and points back at index 1.
        AlarmItemData item = busan.getAlarmData().get(0);
        assertEquals(AlarmData.TYPE_RAIN, item.getAlarmType());
        assertEquals(1, item.getAllDataIndex());
        assertTrue(item.isEnable());
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        // getView builds the row directly, without waiting for the list's layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(busan.getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name(),
                ((TextView) row.findViewById(R.id.tvcity)).getText().toString());
        assertEquals("Tomorrow rain", ((TextView) row.findViewById(R.id.condition)).getText().toString());

        // Busan's alarm off, then one for Seoul, which is listed first: Busan's row now shows it.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt needs the rows laid out, hence the idle above; this click switches Busan's
        // alarm off.
        list.getChildAt(0).findViewById(R.id.sb_enable).performClick();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(0);
        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 now shows Seoul's new, enabled alarm, not the off state that was set on that row's
        // view for Busan.
        assertTrue(((Checkable) list.getChildAt(0).findViewById(R.id.sb_enable)).isChecked());
        // Busan's alarm object itself stays off.
        assertFalse(item.isEnable());
    }

    @Test
    public void rowSwitchIsSavedOnLeavingAndRemoveDropsTheAlarm() throws Exception {
        AllData place = Fixtures.savePlace("Jeju-do");
        ArrayList<AlarmItemData> alarms = new ArrayList<>();
        alarms.add(alarm(AlarmData.TYPE_RAIN, 0));
        alarms.add(alarm(AlarmData.TYPE_FOG, 0));
        // Both alarms are set straight on the saved place at index 0, rain first and then fog.
        place.setAlarmData(alarms);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        // Lets the list lay out its rows before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.listview);

        // Removing row 1 drops the fog alarm.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        assertEquals(1, list.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.sb_enable).performClick();
        // Pausing is what writes the change; load() below reads storage, so the assertions see
        // only what was saved.
        controller.pause();

        DataManager.getInstance().load();
        ArrayList<AlarmItemData> saved = DataManager.getInstance().getAryLocation().get(0).getAlarmData();
        assertEquals(1, saved.size());
        assertEquals(AlarmData.TYPE_RAIN, saved.get(0).getAlarmType());
        // The remaining rain alarm was saved switched off.
        assertFalse(saved.get(0).isEnable());
    }

    @Test
    public void masterSwitchIsStored() {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        activity.findViewById(R.id.sb_alarm).performClick();
        // Read back from SettingManager, where the click is stored.
        assertTrue(SettingManager.getInstance().isAlarmEnabled());
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getCount());
    }
}
