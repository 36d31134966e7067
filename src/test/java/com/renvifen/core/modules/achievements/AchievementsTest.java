/*
 * Checks the achievements screen against goals and progress set on the local game server, with a
 * signed-in user for each test. One test opens the screen directly. The other loads the goals as
 * home does, plays a turn on the game screen while the game reports progress, and compares the
 * rows before and after the turn is posted. The shownRows helper reads each row's title and
 * progress once the list has settled.
 */
package com.renvifen.core.modules.achievements;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.AchievementRoutes;
import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.BridgeGameController;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private GameServer server;
    private ApiRoutes.User me;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        me = TestServers.signIn(context, server, "Ann");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears the receiver a test installed, so a later test starts with none.
        UnityPlayer.receiver = null;
    }

    @Test
    public void goalsShowSortedWithTheirProgress() throws Exception {
        assertTrue(AchievementManager.achievementsEnabled());
        AchievementRoutes.achievements(server).add(definition(1, 1, "Roll 10 balls", 10, 1));
        AchievementRoutes.achievements(server).add(definition(2, 1, "Win 3 games", 3, 2));
        AchievementRoutes.achievements(server).add(definition(3, 2, "All awards", 2, 3));
        // Progress is keyed by achievement id: goal 1 is at 4 of 10 and goal 2 at 3 of 3, so goal
        // 2 is the finished one.
        AchievementRoutes.progress(server, me.userId).put(1, 4);
        AchievementRoutes.progress(server, me.userId).put(2, 3);

        // The finished goal comes first; the meta-achievement is no goal.
        assertEquals("[Win 3 games 3/3, Roll 10 balls 4/10]", shownRows(new Intents.Builder("achievements.VIEW").toIntent(), 2).toString());
    }

    /**
     * The progress that the game was loaded with, and what the game reports, show on the screen
     * that the game opens before its turn ends, and reach the server with the turn.
     */
    @Test
    public void progressSentWithATurnIsShown() throws Exception {
        AchievementRoutes.achievements(server).add(definition(1, 1, "Roll 10 balls", 10, 1));
        AchievementRoutes.achievements(server).add(definition(2, 1, "Roll 5 games", 5, 2));
        // Only goal 2 starts with server progress, 3 of its 5; goal 1 gets its progress from the
        // game below.
        AchievementRoutes.progress(server, me.userId).put(2, 3);
        // As home loads them.
        AchievementManager.getInstance().update(false);
        // Waits until both goals are loaded, so they are in place before the game reports
        // anything.
        TestServers.idleUntil(() -> AchievementManager.getInstance().getCompletedAndActiveGoals().size() == 2);
        long opponent = ApiRoutes.addUser(server, "Bob", null, null).userId;
        // The game is created between the user and Bob, and its CoreAchievements field gives goal
        // 1 a progress of 6, which the game screen loads with the turn.
        JsonObject game = GameRoutes.addGame(server, null, me.userId, opponent);
        JsonArray progress = new JsonArray();
        progress.add(definition(1, 1, "Roll 10 balls", 10, 1));
        progress.get(0).getAsJsonObject().addProperty("MetricProgress", 6);
        game.add("CoreAchievements", progress);
        String gameId = game.get("GameId").getAsString();

        // Discards what the app sends to the game; the test drives only the game's side, through
        // the bridge.
        UnityPlayer.receiver = (object, method, message) -> { };
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
        // Messages from the game are sent only after the controller has loaded the game.
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        fromGame("{\"Message\":1}");
        // Reports 2 on metric Skeeball.2, which definition ties to goal 2: the 3 from the server
        // plus 2 gives the 5/5 shown below.
        fromGame("{\"Message\":20,\"Results\":{\"Metric\":\"Skeeball.2\",\"Amount\":2}}");
        fromGame("{\"Message\":25}");
        // Marked ready by the app only, the finished goal sorts by its order.
        assertEquals("[Roll 10 balls 6/10, Roll 5 games 5/5]", shownRows(shadowOf(screen.get()).getNextStartedActivity(), 2).toString());
        // The turn carries the game id and a score. The wait below holds until the server has
        // passed the turn to Bob, which shows the turn was posted.
        fromGame("{\"Message\":6,\"Config\":{\"GameId\":\"" + gameId + "\"},\"Results\":{\"Scores\":[120],\"DeviceGameStatus\":2}}");
        TestServers.idleUntil(() -> game.get("CurrentPlayerId").getAsLong() == opponent);
        screen.pause().stop().destroy();

        // Read from a fresh screen after the turn: the finished goal now comes first, unlike the
        // order-based sort seen while the turn was open.
        assertEquals("[Roll 5 games 5/5, Roll 10 balls 6/10]", shownRows(new Intents.Builder("achievements.VIEW").toIntent(), 2).toString());
    }

    private static void fromGame(String json) {
        JavaBridge.getSharedBridge().sendScriptString(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen and gives its rows (title and progress) once it shows this many from its refresh. */
    private static List<String> shownRows(Intent intent, final int count) throws Exception {
        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.screensList);
        Class<?> refresh = Class.forName(AchievementManager.class.getName() + "$AchievementsGetRequest");
        // A row count alone could come from rows shown before the refresh, so the wait also
        // requires that no AchievementsGetRequest is still running.
        TestServers.idleUntil(() -> list.getAdapter().getCount() == count && !APIAsyncClient.isRunning(refresh));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + " " + ((TextView) row.findViewById(R.id.rowValue)).getText());
        }
        return rows;
    }

    private static JsonObject definition(int id, int type, String title, int quantity, int order) {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Type", type);
        a.addProperty("Title", title);
        a.addProperty("Description", title + " to win coins");
        // The metric name embeds the id, which is how a report on Skeeball.2 lands on achievement
        // 2.
        a.addProperty("Metric", "Skeeball." + id);
        a.addProperty("MetricQuantity", quantity);
        a.addProperty("Order", order);
        return a;
    }
}
