/*
 * Drives the tournament screens through the intents the app uses, against a local game server that
 * setUp seeds with one open tournament t1 and four t1 games. The tournament has three prize tiers
 * with cutoffs 400, 100 and 50. Each test builds a screen with Robolectric and waits with
 * TestServers.idleUntil for server data to fill its views. It reads the views back as plain
 * strings through the text, sections and rows helpers, then clicks buttons and checks which
 * activity is started next. TournamentController is reached through getInstance, so setUp loads t1
 * into it and tearDown empties its list by reflection. assertOpensTournamentGame checks that
 * entering creates a server game tied to t1.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.stats.StatsActivity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2PostGameActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tournament screens, opened as the app opens them, against a tournament "t1" on the server
 * stand-in in which Bob (450), Ann (the player, 120) and Cy (90) finished games.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentScreensTest {
    /**
     * The Robolectric application, used to start the server, sign in and read string resources for
     * expected texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private GameServer server;
    /**
     * Ann's signed-in user; her id owns annOver and annRunning.
     */
    private ApiRoutes.User me;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start(context);
        me = TestServers.signIn(context, server, "Ann");
        // Ann has two t1 games, one at 120 and one at 30. The assertions expect 120 as her best
        // and as her leaderboard score, and the 30 game to show in My Tournaments as still being
        // played.
        tournamentGame("annOver", me.userId, 4, 120);
        tournamentGame("annRunning", me.userId, 3, 30);
        // Bob and Cy are added only to own rival games. Their scores of 450 and 90 put Ann second.
        tournamentGame("bobOver", ApiRoutes.addUser(server, "Bob", null, null).userId, 4, 450);
        tournamentGame("cyOver", ApiRoutes.addUser(server, "Cy", null, null).userId, 4, 90);

        JsonObject standings = new JsonObject();
        // Against these cutoffs, Bob's 450 reaches the grand prize (400), Ann's 120 the Winner's
        // Circle (100) and Cy's 90 the honorable mention (50). That is why Ann is told she
        // qualifies for the Winner's Circle and why each tier shows one player.
        standings.addProperty("GrandPrizeScore", 400);
        standings.addProperty("PlaceScore", 100);
        standings.addProperty("HonorableMentionScore", 50);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        tournament.addProperty("Name", "Weekly Roll");
        // Start one day before now and End one day after, so t1 is the current tournament when the
        // screens open.
        tournament.addProperty("Start", System.currentTimeMillis() - 86400000L);
        tournament.addProperty("End", System.currentTimeMillis() + 86400000L);
        tournament.add("Standings", standings);
        // No EntryCommodities are set, which the info screen is expected to show as a free entry.
        tournament.add("GrandPrizes", coins(500));
        tournament.add("PlacePrizes", coins(50));
        tournament.add("HonorableMentionPrizes", coins(10));
        HomeRoutes.tournaments(server).put("t1", tournament);
        // The info screen reads the current tournament as soon as it is built, with no wait, so
        // setUp waits until the controller holds t1.
        TournamentController.getInstance().populateFromServer(true);
        TestServers.idleUntil(() -> TournamentController.getInstance().getCurrentTournament() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Emptying the controller after the server stops means the next test's setUp is what puts
        // a tournament back.
        forgetTournaments();
    }

    @Test
    public void tournamentsButtonOpensPrizesAndLeaderboardAndEnters() throws Exception {
        // The tournaments button is in the game list's first row, so that row's view is built from
        // the adapter in order to click it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder(Intents.HOME_VIEW).toIntent()).setup().get();
        ListView gameList = home.findViewById(R.id.gameList);
        gameList.getAdapter().getView(0, null, gameList).findViewById(R.id.mainMenuTournamentsButton).performClick();
        // open checks that the click started TournamentsV2TabbedActivity and builds it from that
        // same intent.
        Activity tabbed = open(shadowOf(home).getNextStartedActivity(), TournamentsV2TabbedActivity.class);
        // Prize tiers and leaderboard rows arrive from the server after setup, so the test waits
        // for three of each.
        TestServers.idleUntil(() -> sections(tabbed).size() == 3 && rows(tabbed).size() == 3);

        assertEquals("Weekly Roll", text(tabbed, R.id.tournamentName));
        assertEquals("You qualify for the Winner's Circle!", text(tabbed, R.id.resultTextView));
        assertEquals("120", text(tabbed, R.id.bestScoreTextView));
        assertEquals(Arrays.asList("Grand Prize 400", "Winner's Circle 100", "Honorable Mention 50"), sections(tabbed));
        // The leaderboard pane starts hidden and the leaders tab reveals it. The rows were already
        // counted at the wait above while it was hidden, because rows builds them from the
        // adapter.
        assertEquals(View.GONE, tabbed.findViewById(R.id.leaderboardPane).getVisibility());
        tabbed.findViewById(R.id.leadersTab).performClick();
        assertEquals(View.VISIBLE, tabbed.findViewById(R.id.leaderboardPane).getVisibility());
        // Ranked highest first: 450, 120, 90.
        assertEquals(Arrays.asList("1st Bob 450", "2nd Ann 120", "3rd Cy 90"), rows(tabbed));

        tabbed.findViewById(R.id.enter).performClick();
        assertOpensTournamentGame(tabbed);
    }

    @Test
    public void leaderboardRanksTheFinishedScores() throws Exception {
        Activity leaderboards = open(new Intents.Builder(Intents.LEADERBOARDS_VIEW).add(Intents.TOURNAMENT_ID, "t1").toIntent(), LeaderboardsActivity.class);
        // Four t1 games exist but only three rows are expected. Ann's 30-point running game is not
        // ranked.
        TestServers.idleUntil(() -> rows(leaderboards).size() == 3);
        assertEquals(Arrays.asList("1st Bob 450", "2nd Ann 120", "3rd Cy 90"), rows(leaderboards));
    }

    @Test
    public void skeeballPostGameShowsTheGamesStanding() throws Exception {
        // The intent carries only the game id. The tournament, its cutoffs and Ann's score all
        // have to come back from the server.
        Activity postGame = open(new Intents.Builder(Intents.TOURNAMENTS_V2_POST_GAME_VIEW).add(Intents.GAME_ID, "annOver").toIntent(),
                TournamentsV2PostGameActivity.class);
        // The test waits on the grand-prize cutoff text, which stays empty until the tournament
        // has loaded.
        TestServers.idleUntil(() -> text(postGame, R.id.currentFirstScore).length() > 0);
        assertEquals("120", text(postGame, R.id.yourScore));
        // This shows the grand prize cutoff of 400, not Bob's top score of 450.
        assertEquals("400 points", text(postGame, R.id.currentFirstScore));
        assertEquals("You qualify for the Winner's Circle!", text(postGame, R.id.qualifiedFor));

        postGame.findViewById(R.id.leaderboards).performClick();
        Intent leaders = shadowOf(postGame).getNextStartedActivity();
        // From the post-game screen, the leaderboards button opens the tabbed screen and passes t1
        // along. The standings screen opens LeaderboardsActivity instead.
        assertEquals(TournamentsV2TabbedActivity.class.getName(), leaders.getComponent().getClassName());
        assertEquals("t1", leaders.getStringExtra(Intents.TOURNAMENT_ID));
        postGame.findViewById(R.id.enter).performClick();
        assertOpensTournamentGame(postGame);
    }

    /** A game whose tournament the server no longer has: the screen says so and closes. */
    @Test
    public void skeeballPostGameOfAGoneTournamentCloses() throws Exception {
        // Only the server's copy is cleared; the controller still holds the t1 it loaded in setUp.
        HomeRoutes.tournaments(server).clear();
        Activity postGame = open(new Intents.Builder(Intents.TOURNAMENTS_V2_POST_GAME_VIEW).add(Intents.GAME_ID, "annOver").toIntent(),
                TournamentsV2PostGameActivity.class);
        // The screen finishing is the wait condition. The error toast is checked once it has
        // finished.
        TestServers.idleUntil(postGame::isFinishing);
        assertEquals(context.getString(R.string.tournament_error_loading_tournament), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void standingsShowTheCutoffsAndOpenTheirScreens() throws Exception {
        // The intent has no tournament id; the screen shows the current tournament.
        Activity standings = open(new Intents.Builder(Intents.STANDINGS_VIEW).toIntent(), StandingsActivity.class);
        TestServers.idleUntil(() -> text(standings, R.id.tournamentName).length() > 0);
        // The best is 120, the higher of Ann's two t1 scores.
        assertEquals("Your best: 120 points", text(standings, R.id.yourBest));
        assertEquals("Grand Prize: 400 points", text(standings, R.id.grandPrizeCutoff));
        assertEquals("Winner's Circle: 100 points", text(standings, R.id.placeCutoff));
        assertEquals("Honorable Mention: 50 points", text(standings, R.id.honorableMentionCutoff));

        standings.findViewById(R.id.leaderboards).performClick();
        // getNextStartedActivity returns and removes the next started intent, so each button's
        // target is read before the next click.
        Intent leaders = shadowOf(standings).getNextStartedActivity();
        assertEquals(LeaderboardsActivity.class.getName(), leaders.getComponent().getClassName());
        assertEquals("t1", leaders.getStringExtra(Intents.TOURNAMENT_ID));
        standings.findViewById(R.id.history).performClick();
        assertEquals(MyTournamentsActivity.class.getName(), shadowOf(standings).getNextStartedActivity().getComponent().getClassName());
        standings.findViewById(R.id.stats).performClick();
        assertEquals(StatsActivity.class.getName(), shadowOf(standings).getNextStartedActivity().getComponent().getClassName());
        standings.findViewById(R.id.enter).performClick();
        assertOpensTournamentGame(standings);
    }

    @Test
    public void infoShowsTheCurrentTournament() throws Exception {
        // The test does not wait here, because the screen fills from what setUp already loaded
        // into the controller.
        Activity info = open(new Intents.Builder(Intents.TOURNAMENT_INFO_VIEW).toIntent(), TournamentInfoActivity.class);
        assertEquals("Weekly Roll", text(info, R.id.tournamentName));
        // Start and End come from the current time, so only the " to " between the two dates is
        // checked.
        assertTrue(text(info, R.id.tournamentDates).contains(" to "));
        // The prize shown is the grand prize list, one entry of 500 Coins.
        assertEquals("500 Coins", text(info, R.id.tournamentPrize));
        assertEquals("Entry: free", text(info, R.id.tournamentEntryCost));
        info.findViewById(R.id.enter).performClick();
        assertOpensTournamentGame(info);
    }

    @Test
    public void infoShowsATournamentWithNoStart() throws Exception {
        // Start is removed from the server's t1 and the tournament is reloaded. The test waits
        // until the controller's copy has a null start. The info screen is then expected to open
        // and still show the name.
        HomeRoutes.tournaments(server).get("t1").remove("Start");
        TournamentController.getInstance().populateFromServer(true);
        TestServers.idleUntil(() -> TournamentController.getInstance().getCurrentTournament().getStart() == null);
        Activity info = open(new Intents.Builder(Intents.TOURNAMENT_INFO_VIEW).toIntent(), TournamentInfoActivity.class);
        assertEquals("Weekly Roll", text(info, R.id.tournamentName));
    }

    @Test
    public void prizeShowsTheTiersAndCloses() throws Exception {
        Activity prize = open(new Intents.Builder(Intents.TOURNAMENT_PRIZE).add(Intents.TOURNAMENT_ID, "t1").toIntent(), TournamentPrizeActivity.class);
        TestServers.idleUntil(() -> sections(prize).size() == 3);
        // Same tier order and cutoffs as the tabbed screen, here loaded by tournament id.
        assertEquals(Arrays.asList("Grand Prize 400", "Winner's Circle 100", "Honorable Mention 50"), sections(prize));
        // Each tier's players: Bob in the grand prize's, Ann in the Winner's Circle, Cy in the mention.
        ViewGroup sections = prize.findViewById(R.id.prizeSections);
        for (int i = 0; i < 3; i++) {
            assertEquals(2, ((ViewGroup) sections.getChildAt(i).findViewById(R.id.avatarsRelativeLayout)).getChildCount());
        }
        // Close finishes the prize screen.
        prize.findViewById(R.id.close).performClick();
        assertTrue(prize.isFinishing());
    }

    @Test
    public void myTournamentsListsTheGamesAndOpensThem() throws Exception {
        Activity mine = open(new Intents.Builder(Intents.MY_TOURNAMENTS_VIEW).toIntent(), MyTournamentsActivity.class);
        ListView list = mine.findViewById(R.id.tournamentGames);
        // Two rows, one for each of Ann's t1 games; Bob's and Cy's games are not listed.
        TestServers.idleUntil(() -> list.getAdapter().getCount() == 2);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tournamentGameName)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tournamentGameResult)).getText());
        }
        // Each row pairs the tournament name with the game's state: the finished game with its
        // final 120, the running one with its 30 so far.
        assertEquals(Arrays.asList("Weekly Roll: Finished: 120 points", "Weekly Roll: Playing: 30 points so far"), rows);

        // A finished game opens its post-game screen. The running game reopens in GameActivity
        // with IS_TOURNAMENT set.
        list.performItemClick(null, 0, 0);
        Intent postGame = shadowOf(mine).getNextStartedActivity();
        assertEquals(TournamentsV2PostGameActivity.class.getName(), postGame.getComponent().getClassName());
        assertEquals("annOver", postGame.getStringExtra(Intents.GAME_ID));
        list.performItemClick(null, 1, 1);
        Intent game = shadowOf(mine).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("annRunning", game.getStringExtra(Intents.GAME_ID));
        assertTrue(game.getBooleanExtra(Intents.IS_TOURNAMENT, false));
    }

    /** With no tournament on the server, each tournament screen shows the unavailable text. */
    @Test
    public void noTournamentShowsTheUnavailableText() throws Exception {
        // Both the server and the controller are emptied, so no screen can find a tournament.
        HomeRoutes.tournaments(server).clear();
        forgetTournaments();
        List<Activity> screens = new ArrayList<Activity>();
        for (String action : new String[]{Intents.TOURNAMENT_V2_TABBED_VIEW, Intents.LEADERBOARDS_VIEW, Intents.STANDINGS_VIEW,
                Intents.TOURNAMENT_INFO_VIEW, Intents.TOURNAMENT_PRIZE}) {
            Intent intent = new Intents.Builder(action).toIntent();
            // The class comes from the intent's own component name, and asSubclass fails the test
            // if it is not an Activity.
            screens.add(open(intent, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class)));
        }
        for (Activity screen : screens) {
            // The screen's class name is the assertion message, so a failure names the screen
            // whose unavailable view was not shown.
            assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, screen.findViewById(R.id.tournamentUnavailable).getVisibility());
        }
    }

    /** Drops the tournaments that the controller holds. */
    private static void forgetTournaments() throws Exception {
        // The field is not public, so setAccessible is needed. An empty list leaves the controller
        // holding no tournaments.
        Field tournaments = TournamentController.class.getDeclaredField("tournaments");
        tournaments.setAccessible(true);
        tournaments.set(TournamentController.getInstance(), new ArrayList<TournamentDto>());
    }

    /**
     * Entering can start the game after server work, so the next started intent is polled until
     * one appears. The one-element array lets the lambda keep the intent it found.
     */
    private void assertOpensTournamentGame(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        // The game id in the started intent must name a server game whose TournamentId is t1,
        // showing that entering created a tournament game.
        JsonObject entered = GameRoutes.games(server).get(started[0].getStringExtra(Intents.GAME_ID));
        assertEquals("t1", entered.get("TournamentId").getAsString());
    }

    /** Builds the activity that the intent names, checking it is the expected one. */
    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        // Fails before building if the intent would start some other activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each prize section as "title cutoff". */
    private static List<String> sections(Activity activity) {
        // Tiers are read in child order, which the assertions expect to be grand prize, Winner's
        // Circle, then honorable mention.
        ViewGroup sections = activity.findViewById(R.id.prizeSections);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            texts.add(((TextView) section.findViewById(R.id.titleTextView)).getText() + " "
                    + ((TextView) section.findViewById(R.id.scoreTextView)).getText());
        }
        return texts;
    }

    /** Each leaderboard row as "rank name score". */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.leaderboardList);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter rather than taken from the screen, so rows
            // can be read while the list's pane is hidden.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.score)).getText());
        }
        return texts;
    }

    private void tournamentGame(String gameId, long player, int status, int score) {
        // Passes 0 where AnalyticsTest passes an opponent's id. The returned game object is then
        // edited in place to tie it to t1 with the given status and Player1Score.
        JsonObject game = GameRoutes.addGame(server, gameId, player, 0);
        game.addProperty("TournamentId", "t1");
        game.addProperty("Status", status);
        game.addProperty("Player1Score", score);
    }

    private static JsonArray coins(int quantity) {
        // One commodity entry, {Key: Coins, Quantity: n}, in the list shape each prize tier uses.
        JsonObject prize = new JsonObject();
        prize.addProperty("Key", "Coins");
        prize.addProperty("Quantity", quantity);
        JsonArray prizes = new JsonArray();
        prizes.add(prize);
        return prizes;
    }
}
