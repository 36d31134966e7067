/*
 * Follows a finished game from splash through home to the game-over screen, then checks that
 * screen's buttons. A game the user won against Di is stored on the server with the overlay flag
 * set. Home, opened from the intent that splash starts, opens the game-over screen. That screen
 * shows the opponent and the result, creates a rematch, opens the store and closes.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.store.StoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsAWonGameOverAndItsButtonsOpenWhatTheyName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        ApiRoutes.User di = ApiRoutes.addUser(server, "Di", null, null);
        // The game is created with the explicit id "over"; the fields set next mark it as won by
        // Ann with the overlay shown.
        JsonObject over = GameRoutes.addGame(server, "over", me.userId, di.userId);
        over.addProperty("Status", 4);
        over.addProperty("WinningPlayerId", me.userId);
        over.addProperty("ShowEndOfGameOverlay", true);

        // Home opens the game-over screen for the finished game.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper for a second lets the splash's delayed work run and start its
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Home is built from the intent that splash started, as the app would open it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent gameOver = next(home);
        assertEquals(GameOverActivity.class.getName(), gameOver.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(GameOverActivity.class, gameOver).setup().get();
        // Waits until the opponent view exists before reading the texts.
        TestServers.idleUntil(() -> screen.findViewById(R.id.gameOpponent) != null);
        assertEquals("Di", ((TextView) screen.findViewById(R.id.gameOpponent)).getText().toString());
        assertEquals("You won", ((TextView) screen.findViewById(R.id.gameResultText)).getText().toString());

        screen.findViewById(R.id.gameOverRematch).performClick();
        Intent rematch = next(screen);
        // The rematch intent's game id must point at a game the server created.
        JsonObject created = GameRoutes.games(server).get(rematch.getStringExtra(Intents.GAME_ID));
        // Index 1 of Players is the second player, so the rematch keeps Di as the opponent.
        assertEquals(di.userId, created.getAsJsonArray("Players").get(1).getAsLong());
        assertEquals(2, created.get("StartContext").getAsInt());

        screen.findViewById(R.id.gameOverGetMore).performClick();
        assertEquals(StoreActivity.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(R.id.gameOverClose).performClick();
        // Close is checked by the screen finishing rather than by a started activity.
        assertTrue(screen.isFinishing());
    }

    private static Intent next(Activity activity) throws Exception {
        // The one-slot array carries the polled intent out of the lambda, because each call of
        // getNextStartedActivity takes its intent off the queue.
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
