/*
 * start() opens FinalAdsActivity with a banner body passed in the StringFinalAds extra. One test
 * takes the banner that WebServicesStandIn answers for the banner request, waits for its image and
 * checks that a tap opens the banner's adurl. The other checks that bodies with nothing to show
 * close the screen at once.
 */
package com.cyrinix.weather.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.stubs.WebServicesStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class FinalAdsActivityTest {
    private static FinalAdsActivity start(String banner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalAdsActivity.class).putExtra("StringFinalAds", banner);
        return Robolectric.buildActivity(FinalAdsActivity.class, intent).setup().get();
    }

    @Test
    public void imageBannerShowsAndOpensItsLink() throws Exception {
        WebServicesStandIn.start();
        // The banner body comes from WebServicesStandIn.answer, taken at the current time.
        String banner = WebServicesStandIn.answer("http://ads.example/API/WBanner.asp?ViewGB=B", Instant.now());
        FinalAdsActivity activity = start(banner);
        ImageView image = activity.findViewById(R.id.adImageView);
        // The image arrives from another thread: each round advances the looper by 100 ms and
        // sleeps 50 ms, for at most 100 rounds.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(activity.isFinishing());

        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened link is the adurl field of the same banner's paramset.
        assertEquals(new JSONObject(banner).getJSONObject("paramset").getString("adurl"), opened.getDataString());
    }

    @Test
    public void closesWithoutAnAdToShow() {
        // An rt other than ok closes the screen.
        assertTrue(start("{\"paramset\":{\"rt\":\"fail\"}}").isFinishing());
        // A body that is not JSON closes it too.
        assertTrue(start("<html>Server Error</html>").isFinishing());
        // The ads service has no interstitial loaded.
        assertTrue(start("{\"paramset\":{\"rt\":\"ok\",\"adtype\":\"G\"}}").isFinishing());
    }
}
