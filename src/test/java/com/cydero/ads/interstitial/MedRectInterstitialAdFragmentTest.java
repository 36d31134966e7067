/*
 * Checks that a medium-rectangle ad shown through MedRectInterstitialAdFragment.showAd keeps
 * working when its screen is recreated. After the rebuild, the same ad view must sit in the new
 * screen's adFrameLayout, and a click on continueView must still run the dismissal callback given
 * before the rebuild.
 */
package com.cydero.ads.interstitial;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cydero.ads.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedRectInterstitialAdFragmentTest {
    @Test
    public void anAdStillShowsAndReportsItsDismissalAfterTheScreenIsRebuilt() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        View ad = new View(screen.get());
        // A one-element array, because the lambda may only capture effectively final locals; the
        // callback flips its slot to true.
        final boolean[] dismissed = new boolean[1];
        MedRectInterstitialAdFragment.showAd(screen.get(), android.R.id.content, ad, () -> dismissed[0] = true);
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        // Five seconds of main-looper time let the work posted by the rebuilt screen run before
        // the ad's parent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(screen.get().findViewById(R.id.adFrameLayout), ad.getParent());
        screen.get().findViewById(R.id.continueView).performClick();

        assertTrue(dismissed[0]);
    }
}
