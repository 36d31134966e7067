/*
 * Tests the home game list against a local GameServer. The signed-in Ann has a game with Bob, a
 * game with Cy where Cy is the current player and the last turn was 30 hours ago, and a finished
 * game with Di. setUp starts the app the way the launcher does, through the splash to the home,
 * then waits for the Game Over section. texts() turns the list's rows into strings, so tests can
 * assert sections and order by index. tearDown stops the server and empties TournamentController's
 * tournaments, which would otherwise carry over to the next test.
 */
package com.renvifen.core.modules.home.gamelist;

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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.HomeActivity;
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

@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {
    private GameServer server;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        ApiRoutes.User bob = ApiRoutes.addUser(server, "Bob", null, null);
        ApiRoutes.User cy = ApiRoutes.addUser(server, "Cy", null, null);
        ApiRoutes.User di = ApiRoutes.addUser(server, "Di", null, null);
        // This game is given Status 3 and no CurrentPlayerId, and the tests expect it under Your
        // Turn.
        GameRoutes.addGame(server, "mine", me.userId, bob.userId).addProperty("Status", 3);
        JsonObject theirs = GameRoutes.addGame(server, "theirs", me.userId, cy.userId);
        theirs.addProperty("Status", 3);
        theirs.addProperty("CurrentPlayerId", cy.userId);
        // 30 × 3,600,000 ms puts Cy's last turn 30 hours in the past. With this history the nudge
        // test expects Cy's button to start enabled.
        theirs.addProperty("LastTurnDate", System.currentTimeMillis() - 30 * 3600000L);
        // Status 4 is the case the tests expect under Game Over.
        GameRoutes.addGame(server, "over", me.userId, di.userId).addProperty("Status", 4);

        // As the app starts: the splash goes home once its time is up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The home is built from the intent the splash started, so it gets whatever extras the
        // splash put on it.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        list = home.findViewById(R.id.gameList);
        // The Game Over header appears once the server's games are listed, so setUp returns with
        // the list filled.
        TestServers.idleUntil(() -> texts().contains("Game Over"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Field tournaments = TournamentController.class.getDeclaredField("tournaments");
        tournaments.setAccessible(true);
        tournaments.set(TournamentController.getInstance(), new ArrayList<Object>());
    }

    /** The text of each row of the list: a section title, an opponent, or "" (header, footers). */
    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.headerText);
            TextView opponent = row.findViewById(R.id.gameOpponent);
            if (header != null) {
                texts.add(header.getText().toString());
            } else {
                texts.add(opponent == null ? "" : opponent.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listShowsServerGamesInTheirSections() {
        List<String> texts = texts();
        assertEquals(texts.indexOf("Your Turn") + 1, texts.indexOf("Bob"));
        assertEquals(texts.indexOf("Their Turn") + 1, texts.indexOf("Cy"));
        // lastIndexOf is used because Di can also appear earlier, as a suggestion.
        assertEquals(texts.indexOf("Game Over") + 1, texts.lastIndexOf("Di"));
        // The three sections are expected in the order Your Turn, Their Turn, Game Over.
        assertTrue(texts.indexOf("Bob") < texts.indexOf("Cy") && texts.indexOf("Cy") < texts.lastIndexOf("Di"));
    }

    @Test
    public void playButtonOpensTheGame() throws Exception {
        int row = texts().indexOf("Bob");
        list.getAdapter().getView(row, null, list).findViewById(R.id.gamelistButton).performClick();

        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        // The game id extra shows that Play opened Bob's game, "mine", not just some game.
        assertEquals("mine", started[0].getStringExtra(Intents.GAME_ID));
    }

    private View button(int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.gamelistButton);
    }

    /** Di's game is over: Di is suggested (first, in Your Turn), as is the current tournament. */
    @Test
    public void aUserWithNoRunningGameIsSuggestedAndStartCreatesTheGame() throws Exception {
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        tournament.addProperty("Name", "Spring Cup");
        // LastEntry lies 86,400,000 ms, one day, after now, so the tournament is still open to
        // entries.
        tournament.addProperty("LastEntry", System.currentTimeMillis() + 86400000L);
        tournament.add("GrandPrizes", new JsonParser().parse("[{\"Key\":\"Coins\",\"Quantity\":500}]"));
        // The tournament is added to the server after the first refresh, so update() has to be
        // called for it to be fetched.
        HomeRoutes.tournaments(server).put("t1", tournament);
        fragment().update();
        TestServers.idleUntil(() -> texts().contains("Spring Cup"));
        assertTrue(texts().indexOf("Di") < texts().indexOf("Game Over"));
        // Cy already has a running game, so Cy must appear only once and must not also be
        // suggested.
        assertEquals(texts().indexOf("Cy"), texts().lastIndexOf("Cy"));
        // Di signed in when added.
        TextView lastSeen = list.getAdapter().getView(texts().indexOf("Di"), null, list).findViewById(R.id.gameLastMoveText);
        assertEquals("Last seen 0 minutes ago", lastSeen.getText().toString());

        // Pressing the button on Di's suggestion row is expected to create a game on the server
        // and open it.
        button(texts().indexOf("Di")).performClick();
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);

        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        JsonObject game = GameRoutes.games(server).get(started[0].getStringExtra(Intents.GAME_ID));
        assertEquals(1, game.get("Status").getAsInt());
        // The second id in Players is looked up in the game's Users map and must belong to Di. The
        // new game's Status must be 1.
        assertEquals("Di", game.getAsJsonObject("Users").getAsJsonObject(game.getAsJsonArray("Players").get(1).getAsString()).get("Name").getAsString());
    }

    @Test
    public void aNudgeIsStoredAndDisablesTheButtonUntilItsTime() throws Exception {
        // The first refresh is over once the suggestions are in; only then does update() run.
        TestServers.idleUntil(() -> texts().indexOf("Di") != texts().lastIndexOf("Di"));
        assertTrue(button(texts().indexOf("Cy")).isEnabled());

        // Cy's game is on Cy's turn, so the button on that row sends a nudge. The wait that
        // follows ends once the server has stored LastNudge.
        button(texts().indexOf("Cy")).performClick();
        TestServers.idleUntil(() -> GameRoutes.games(server).get("theirs").has("LastNudge"));
        // update() refreshes the list from the server so the row reflects the stored nudge.
        fragment().update();
        TestServers.idleUntil(() -> texts().contains("Cy"));

        // The nudge time must be within the last 60,000 ms, one minute, and the button must now be
        // disabled.
        assertTrue(System.currentTimeMillis() - GameRoutes.games(server).get("theirs").get("LastNudge").getAsLong() < 60000);
        assertFalse(button(texts().indexOf("Cy")).isEnabled());
    }

    /**
     * On this layout the list fragment sits in home_fragment_container.
     */
    private GameListFragment fragment() {
        return (GameListFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }
}
