/*
 * Drives single-player mode in Robolectric: a GameActivity opened with the single-player extra, an
 * in-process server, and a UnityPlayer receiver that records the last message of each kind sent to
 * the game. setUp and tearDown both null four static fields of SinglePlayerManager by reflection,
 * so world and level state from another test cannot leak in. The test waits for the world message
 * and checks its levels, then answers a start-level request from the script side and checks the
 * message sent back and the manager's next level.
 */
package com.renvifen.core.modules.singleplayer;

import android.content.Context;
import android.os.Looper;

import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Single player as the home header opens it: the world from the server, then a level. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    private GameServer server;
    /**
     * Kept so tearDown can pause, stop and destroy the activity that setUp started.
     */
    private ActivityController<GameActivity> screen;
    /** The last message of each kind sent to the game. */
    private final Map<Integer, JsonObject> toGame = new HashMap<Integer, JsonObject>();

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same JVM, so they are cleared before the
        // screen is built.
        for (String field : new String[]{"world", "nextLevel", "lastLevelCompleted", "game"}) {
            reset(SinglePlayerManager.class, field);
        }
        // Keyed by the Message number, so a later message of the same kind replaces the earlier
        // one.
        UnityPlayer.receiver = (object, method, message) -> {
            JsonObject parsed = new JsonParser().parse(message).getAsJsonObject();
            toGame.put(parsed.get("Message").getAsInt(), parsed);
        };
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        screen = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.isSinglePlayer", true).toIntent()).setup();
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":1}");
    }

    @After
    public void tearDown() throws Exception {
        screen.pause().stop().destroy();
        UnityPlayer.receiver = null;
        server.stop();
        for (String field : new String[]{"world", "nextLevel", "lastLevelCompleted", "game"}) {
            reset(SinglePlayerManager.class, field);
        }
    }

    /**
     * Sets a static field to null whatever its visibility; a field name that does not exist makes
     * getDeclaredField throw NoSuchFieldException and fails the test.
     */
    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void createGameStartsTheLevel() throws Exception {
        // The world waits for the game to be ready, retrying after a delay.
        TestServers.idleUntil(() -> {
            // Each poll moves the fake clock 150 ms forward so the delayed retry can come due;
            // without it the posted retry would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return toGame.get(1027) != null;
        });
        JsonObject world = toGame.get(1027).getAsJsonObject("Config");
        assertEquals(3, world.getAsJsonArray("Levels").size());
        assertEquals(1, world.getAsJsonArray("Levels").get(0).getAsJsonObject().get("Status").getAsInt());

        // Plays the script asking to start level 1; the wait below covers both the outgoing
        // message and the manager's state, as they are checked separately.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":29,\"Results\":{\"StartLevelRequest\":{\"LevelId\":1,\"LevelName\":\"Level 1\"}}}");
        TestServers.idleUntil(() -> toGame.get(1000) != null && SinglePlayerManager.getNextLevel() != null);

        assertEquals(1, toGame.get(1000).getAsJsonObject("Config").get("LevelId").getAsInt());
        assertEquals("Level 1", SinglePlayerManager.getNextLevel().getName());
        // The world listed level 1 with status 1; after the start request the manager's copy
        // reports 2.
        assertEquals(2, SinglePlayerManager.getNextLevel().getStatus().getValue());
    }
}
