/*
 * Reaches ManageLocationActivity the way a user does, through the "Manage locations" entry in
 * SettingActivity. The test then checks that removing a row deletes the place and saves the
 * shorter list, that the chosen index shifts so the same place stays chosen, and that the chosen
 * place's row has no working remove action.
 */
package com.cyrinix.weather.activity;

import static com.cyrinix.weather.Fixtures.idleUntil;
import static com.cyrinix.weather.Fixtures.savePlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ManageLocationActivityTest {
    /**
     * Joins the location text of each laid-out row with spaces, giving for example "Busan London";
     * only rows that are currently child views are counted.
     */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.location)).getText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void removeDeletesAndSavesButKeepsTheChosenLocation() throws Exception {
        savePlace("Seoul");
        savePlace("Busan");
        savePlace("London");
        // Index 2 is London, the third place saved.
        SettingManager.getInstance().setLastIndex(2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ArrayList<View> manage = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(manage, "Manage locations", View.FIND_VIEWS_WITH_TEXT);
        manage.get(0).performClick();
        // The activity is built from the intent the settings screen actually started, so it
        // receives whatever extras that screen put in.
        ManageLocationActivity activity = Robolectric.buildActivity(ManageLocationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The list fills its rows asynchronously, so the test waits until all three are laid out.
        assertTrue(idleUntil(() -> list.getChildCount() == 3));

        // performClick returns false when the view has no click listener, which shows that the
        // chosen place's remove control does nothing.
        assertFalse(list.getChildAt(2).findViewById(R.id.remove).performClick());
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        assertTrue(idleUntil(() -> names(list).equals("Busan London")));

        // London is still the chosen location and still has no remove
        assertEquals(1, SettingManager.getInstance().getLastIndex());
        assertFalse(list.getChildAt(1).findViewById(R.id.remove).performClick());
        // Reloading from storage shows the removal was saved, not only made in memory.
        DataManager.getInstance().load();
        assertEquals(2, DataManager.getInstance().getAryLocation().size());
    }
}
