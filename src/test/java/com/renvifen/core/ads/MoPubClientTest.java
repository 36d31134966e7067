/*
 * Exercises MoPubClient after a SplashActivity has set the ads up, with a local server running and
 * a delegate that collects each interstitial log message in order. The interstitial tests load and
 * then show, idling the main looper after each step, and match the collected log: a MoPub no-fill
 * must fail over to Rubicon, whose load then fails, and every failover must load Rubicon again.
 * The banner test checks that no fill leaves the MoPubView empty.
 */
package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.server.GameServer;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.splash.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubClientTest {
    private final List<String> interstitialLog = new ArrayList<>();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        // As the app starts: the splash sets the ads up with the config that the build infers.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MoPubInterstitialAdLogger.setDelegate(new MoPubInterstitialAdLogger.Delegate() {
            @Override
            public void logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType logType, String message) {
                interstitialLog.add(message);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void interstitialWithNoFillFailsOverToRubiconThenFails() {
        MoPubClient.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        MoPubClient.showInterstitialAd();
        ShadowLooper.idleMainLooper();

        String log = String.join("\n", interstitialLog);
        // (?s) lets .* span newlines, so other lines may come between the no-fill message and the
        // failover. "failover triggered" must, however, be followed directly by the line "Rubicon
        // loading interstitial", with a Rubicon failure line somewhere after it.
        assertTrue(log, log.matches("(?s).*interstitial failed: MoPub: No ads found\\..*failover triggered"
                + "\nRubicon loading interstitial\n.*Rubicon interstitial failed .*"));
    }

    @Test
    public void aLaterFailoverLoadsRubiconAgain() {
        for (int show = 0; show < 2; show++) {
            MoPubClient.loadInterstitialAd();
            ShadowLooper.idleMainLooper();
            MoPubClient.showInterstitialAd();
            ShadowLooper.idleMainLooper();
        }

        // Two load-and-show rounds must log the Rubicon load exactly twice, once per failover
        // rather than once for the whole run; the full log is the failure message.
        assertEquals(String.join("\n", interstitialLog), 2, Collections.frequency(interstitialLog, "Rubicon loading interstitial"));
    }

    @Test
    public void bannerWithNoFillShowsNothing() {
        // No load is requested here: the banner set up by the splash is used, and idling lets its
        // request finish. The wrapper must hold one child, the MoPubView, which no fill leaves
        // with no children.
        ShadowLooper.idleMainLooper();

        ViewGroup banner = (ViewGroup) MoPubClient.getBannerAdView();
        assertEquals(1, banner.getChildCount());
        assertEquals(0, ((MoPubView) banner.getChildAt(0)).getChildCount());
    }
}
