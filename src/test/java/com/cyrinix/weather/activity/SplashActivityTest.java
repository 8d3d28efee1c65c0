/*
 * Checks that SplashActivity sets up with its root layout present and visible.
 */
package com.cyrinix.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.cyrinix.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launchShowsSplashLayout() {
        // setup() runs the activity through create, start and resume before the layout is checked.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = activity.findViewById(R.id.splash_root);
        assertNotNull(root);
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
