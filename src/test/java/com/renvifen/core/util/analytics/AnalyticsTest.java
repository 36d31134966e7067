/*
 * Checks that an analytics event from the game script whose parameter map is JSON null is still
 * logged, with an empty map. The test plants a Timber debug tree so the receivers' log lines reach
 * Robolectric's ShadowLog. It then opens GameActivity on a two-player game created on a local
 * server and waits until BridgeGameController holds that game. Finally it sends a script message
 * through the shared bridge and searches the log.
 */
package com.renvifen.core.util.analytics;

import android.content.Context;
import android.os.Looper;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import timber.log.Timber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private GameServer server;

    /** The receivers write what they get to the log (through Timber). */
    private final Timber.Tree log = new Timber.DebugTree();

    @After
    public void tearDown() {
        // Timber trees are process-wide, so the one planted by the test is uprooted here.
        Timber.uproot(log);
        server.stop();
    }

    @Test
    public void aGamesBatchedEventWithNullParamsIsLoggedWithoutParams() throws Exception {
        Timber.plant(log);
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Me").userId;
        String gameId = GameRoutes.addGame(server, null, me, ApiRoutes.addUser(server, "Opp", null, null).userId).get("GameId").getAsString();
        Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);

        // The event Bonus_hit has null parameters; the expected log line shows them as {}.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":13,\"Results\":{\"Analytics\":{\"Flurry\":{\"Bonus_hit\":null}}}}");
        // The main looper is idled so the message is handled before the log is searched.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("FlurryReceiver: Bonus_hit {}")));
    }
}
