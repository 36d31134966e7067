package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.modules.splash.SplashActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubClientTest {
    private final List<String> interstitialLog = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Other tests may already have set the ads up once in this process.
        for (Field field : new Field[]{AdManager.class.getDeclaredField("initialized"), MoPubClient.class.getDeclaredField("sharedClient")}) {
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        // As the app starts: the splash sets the ads up with the config that the build infers.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MoPubInterstitialAdLogger.setDelegate(new MoPubInterstitialAdLogger.Delegate() {
            @Override
            public void logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType logType, String message) {
                interstitialLog.add(message);
            }
        });
    }

    @Test
    public void interstitialWithNoFillFailsOverToRubiconThenFails() {
        MoPubClient.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        MoPubClient.showInterstitialAd();
        ShadowLooper.idleMainLooper();

        String log = String.join("\n", interstitialLog);
        assertTrue(log, log.matches("(?s).*interstitial failed: MoPub: No ads found\\..*failover triggered"
                + "\nRubicon loading interstitial\n.*Rubicon interstitial failed .*"));
    }

    @Test
    public void bannerWithNoFillShowsNothing() {
        ShadowLooper.idleMainLooper();

        ViewGroup banner = (ViewGroup) MoPubClient.getBannerAdView();
        assertEquals(1, banner.getChildCount());
        assertEquals(0, ((MoPubView) banner.getChildAt(0)).getChildCount());
    }
}
