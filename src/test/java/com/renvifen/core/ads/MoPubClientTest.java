package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoPubClientTest {
    private final List<String> interstitialLog = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AdConfig.setAdConfigProvider(new AdConfig.AdConfigProvider() {
            @Override
            public List<String> getConfigNames() {
                return Collections.singletonList("test.ad.config.json");
            }

            @Override
            public String getConfigurationJson(String configName) {
                return "{\"MoPub\": {\"controller_id\": \"i\", \"banner_id\": \"b\"}, \"RMedRect\": {\"id\": \"r\", \"banner_id\": \"rb\"}}";
            }
        });
        AdDataSource.getSharedInstance().setAdsEnabled(true);
        MoPubInterstitialAdLogger.setDelegate(new MoPubInterstitialAdLogger.Delegate() {
            @Override
            public void logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType logType, String message) {
                interstitialLog.add(message);
            }
        });
        Field sharedClient = MoPubClient.class.getDeclaredField("sharedClient");
        sharedClient.setAccessible(true);
        sharedClient.set(null, null);
        MoPubClient.setupSharedClientWithInterstitialAdActivity(Robolectric.setupActivity(Activity.class));
    }

    @Test
    public void interstitialWithNoFillFailsOverToRubiconThenFails() {
        MoPubClient.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        MoPubClient.showInterstitialAd();
        ShadowLooper.idleMainLooper();

        String log = String.join("\n", interstitialLog);
        assertTrue(log, log.matches("(?s).*interstitial failed: MoPub: No ads found\\..*failover triggered"
                + "\nRubicon loading interstitial\nRubicon interstitial failed .*"));
    }

    @Test
    public void bannerWithNoFillShowsNothing() {
        ShadowLooper.idleMainLooper();

        ViewGroup banner = (ViewGroup) MoPubClient.getBannerAdView();
        assertEquals(1, banner.getChildCount());
        assertEquals(0, ((MoPubView) banner.getChildAt(0)).getChildCount());
    }
}
