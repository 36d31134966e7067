/*
 * Tests when the splash screen starts home: exactly once when the promo sync ends after the
 * splash's minimum time, not at all when the splash is destroyed before its time is up, and
 * directly for a player who was never signed in. Each test starts its own server and tearDown
 * stops it.
 */
package com.renvifen.core.modules.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydero.server.GameServer;
import com.renvifen.core.Intents;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.promo.PromoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The promo sync ends after the minimum time: home opens then, and not again on the next tick. */
    @Test
    public void goesHomeOnceWhenSyncEndsLate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        PromoController.onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Lets 1.1 s of real time pass before the sync is waited on, so the sync can only end
        // after that point.
        Thread.sleep(1100);
        // The empty callback is passed only to ask whether the sync still blocks.
        TestServers.idleUntil(() -> !PromoController.shouldBlockForSync(() -> { }));
        // Three more seconds of looper time give any repeated navigation the chance to fire before
        // the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        int homes = 0;
        // Drains every started intent, so a second home start would show up as a count of 2.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            homes += Intents.HOME_VIEW.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    /** A player who leaves the splash before its time is up is not taken home. */
    @Test
    public void leavingEarlyGoesNowhere() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying before the fake clock advances is what makes this the leave-early case.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** A new player has no flow configured: the flow's completion itself opens home. */
    @Test
    public void newPlayerGoesHomeWithoutAFlow() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Intents.HOME_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
    }
}
