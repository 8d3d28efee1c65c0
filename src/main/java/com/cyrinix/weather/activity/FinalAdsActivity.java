/*
 * Shows one final advertisement described by a JSON string that arrives in the launching intent
 * under "StringFinalAds". Gson parses it into a BannerResponse, and the activity closes at once
 * when parsing fails, gives no response, or reports an rt of "fail". An adtype of "G" shows the
 * interstitial held by AdManager and closes the activity when that ad is closed or fails to load.
 * Any other adtype loads the banner image URL into adImageView with Picasso, and tapping the image
 * opens the ad URL in whatever app handles it.
 */
package com.cyrinix.weather.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.cyrinix.weather.R;
import com.cyrinix.weather.model.Banner.BannerResponse;
import com.zenderex.tool.SMLog;
import com.squareup.picasso.Picasso;

public class FinalAdsActivity extends BaseActivity {

    RelativeLayout adContainer;
    ImageView adImageView;

    private String finalAdsString = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalads);
        SMLog.e("DEBUG", String.format("FinalAdsActivity"));

        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        adImageView = (ImageView) findViewById(R.id.adImageView);

        finalAdsString = getIntent().getStringExtra("StringFinalAds");
        BannerResponse response = null;

        // A parse exception is swallowed and treated like an absent response, so a malformed extra
        // ends in the same finish() branch as a null result.
        try {
            response = new Gson().fromJson(finalAdsString, BannerResponse.class);
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        }

        SMLog.e("DEBUG", String.format("FinalAdsActivity.finalAdsString:%s", finalAdsString));
        if (response != null) {
            // An rt of "fail" means there is nothing to show, so the activity closes without
            // drawing anything.
            if (response.getParamset().getRt().equals("fail")) {
                finish();
            }
            else {
                if (response.getParamset().getAdtype().equals("G")) {
                    AdManager manager = new AdManager();
                    final InterstitialAd finalAd = manager.getAd();

                    // An interstitial that is not already loaded ends the activity immediately,
                    // and the return keeps the listener and view changes below from running.
                    if (!finalAd.isLoaded()) {
                        finish();
                        return;
                    }

                    if (finalAd.isLoaded()) {
                        finalAd.show();
                    }


                    // The listener is attached after show(), and only onAdClosed and
                    // onAdFailedToLoad call finish(), so this activity stays open behind the
                    // interstitial until the user dismisses it.
                    finalAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            finish();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            finalAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            finalAd.show();
                        }
                    });

                    // The interstitial supplies the visuals itself, so the image view is hidden.
                    adImageView.setVisibility(View.GONE);
                }
                else {
                    // Picasso fetches the image asynchronously, so the view may be shown before
                    // the picture arrives.
                    Picasso.with(this).load(response.getParamset().getImgurl()).into(adImageView);
                    adImageView.setVisibility(View.VISIBLE);

                    // response is reassigned above, so it is not effectively final, and the click
                    // listener needs a final copy to capture.
                    final BannerResponse finalBannerResponse = response;
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read when the user taps, not at creation, and is sent as
                            // an ACTION_VIEW intent to any app that can open it.
                            String url = finalBannerResponse.getParamset().getAdurl();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        else {
            finish();
        }
    }
}
