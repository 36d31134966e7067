package com.renvifen.core.modules.home;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.google.mygson.JsonArray;
import com.google.mygson.JsonElement;
import com.google.mygson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.tournaments.TournamentController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's suggestions and nudges, from the server's stored users and games. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    private GameServer server;
    private ApiRoutes.User me;
    private ApiRoutes.User bob;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        me = TestServers.signIn(context, server, "Ann");
        bob = ApiRoutes.addUser(server, "Bob", null, null);
        ApiRoutes.User cy = ApiRoutes.addUser(server, "Cy", null, null);
        // Cy's turn for 30 hours: Ann may nudge.
        JsonObject theirs = GameRoutes.addGame(server, "theirs", me.userId, cy.userId);
        theirs.addProperty("Status", 3);
        theirs.addProperty("CurrentPlayerId", cy.userId);
        theirs.addProperty("LastTurnDate", System.currentTimeMillis() - 30 * 3600000L);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        tournament.addProperty("Name", "Spring Cup");
        tournament.addProperty("LastEntry", System.currentTimeMillis() + 86400000L);
        JsonObject prize = new JsonObject();
        prize.addProperty("Key", "Coins");
        prize.addProperty("Quantity", 500);
        JsonArray prizes = new JsonArray();
        prizes.add(prize);
        tournament.add("GrandPrizes", prizes);
        HomeRoutes.tournaments(server).put("t1", tournament);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        list = home.findViewById(R.id.gameList);
        TestServers.idleUntil(() -> texts().contains("Bob") && texts().contains("Cy"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Field tournaments = TournamentController.class.getDeclaredField("tournaments");
        tournaments.setAccessible(true);
        tournaments.set(TournamentController.getInstance(), new ArrayList<Object>());
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView opponent = list.getAdapter().getView(i, null, list).findViewById(R.id.gameOpponent);
            texts.add(opponent == null ? "" : opponent.getText().toString());
        }
        return texts;
    }

    private View button(String opponent) {
        return list.getAdapter().getView(texts().indexOf(opponent), null, list).findViewById(R.id.gamelistButton);
    }

    @Test
    public void aUserWithNoGameIsSuggestedAndStartCreatesTheGame() throws Exception {
        assertTrue(texts().contains("Spring Cup"));
        assertEquals(texts().indexOf("Cy"), texts().lastIndexOf("Cy"));

        button("Bob").performClick();
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);

        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        JsonObject game = GameRoutes.games(server).get(started[0].getStringExtra(Intents.GAME_ID));
        assertEquals(bob.userId, game.getAsJsonArray("Players").get(1).getAsLong());
    }

    @Test
    public void aNudgeDisablesTheButtonUntilItsTime() throws Exception {
        assertTrue(button("Cy").isEnabled());

        button("Cy").performClick();
        TestServers.idleUntil(() -> GameRoutes.games(server).get("theirs").has("LastNudge"));
        ((GameListFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container)).update();
        TestServers.idleUntil(() -> texts().contains("Cy"));

        JsonElement nudged = GameRoutes.games(server).get("theirs").get("LastNudge");
        assertTrue(System.currentTimeMillis() - nudged.getAsLong() < 60000);
        assertFalse(button("Cy").isEnabled());
    }
}
