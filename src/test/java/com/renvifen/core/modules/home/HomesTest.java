/*
 * Runs the whole app start against a local GameServer. setUp clears StoreHelper's static catalogue
 * and cache date, records the "Message" number of each message sent to the game, signs in "Player"
 * and adds game "1" against "Opponent". start() follows the launcher intent through the splash to
 * the home. play() presses Play on the Opponent row, and fromGame() feeds JSON to the bridge as
 * though the game sent it. The phone test checks a coin purchase made from the game right after
 * start. The xlarge tests check what the split home puts in its left and right panes.
 */
package com.renvifen.core.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.game.AppStartTest;
import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.config.AdConfigActivity;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.UnityGameFragment;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.achievements.AchievementsFragment;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.help.HelpFragment;
import com.renvifen.core.modules.promo.PromoRunnerFragment;
import com.renvifen.core.modules.settings.BlockedUsersFragment;
import com.renvifen.core.modules.stats.StatsFragment;
import com.renvifen.core.modules.tournaments.MyTournamentsFragment;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.PostGameFragment;
import com.renvifen.core.modules.tournaments.StandingsFragment;
import com.renvifen.core.modules.tournaments.TournamentInfoFragment;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedFragment;
import com.renvifen.core.purchasing.StoreHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The homes from the app's start: the phone's login refresh, the large tablet's panes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomesTest {
    private GameServer server;
    /**
     * The signed-in player's user id. It keys the server inventory used by the purchase test and
     * is one of game "1"'s two players.
     */
    private long me;
    /** The number of each message sent to the game. */
    private final List<Integer> toGame = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        // The catalogue as the app has it before anything loaded it.
        StoreHelper.getCommodities().clear();
        // Static fields keep their values from one test to the next in the same JVM, so the
        // catalogue and its cache date are reset before each test.
        reset(StoreHelper.class, "cacheDate", null);
        // Each message string sent to the game is parsed as JSON, and only its integer "Message"
        // field is recorded, in the order sent.
        UnityPlayer.receiver = (object, method, message) -> toGame.add(new JsonParser().parse(message).getAsJsonObject().get("Message").getAsInt());
        server = TestServers.start(RuntimeEnvironment.getApplication());
        me = TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Player").userId;
        // The server must be started and the player signed in first, because the game needs both
        // user ids.
        GameRoutes.addGame(server, "1", me, ApiRoutes.addUser(server, "Opponent", null, null).userId);
    }

    @After
    public void tearDown() {
        // The receiver is static, so it is cleared to stop later tests from adding to this test's
        // list.
        UnityPlayer.receiver = null;
        server.stop();
    }

    /**
     * Sets a static field by reflection, including a private one. The null instance passed to set
     * means only static fields can be reset this way.
     */
    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launcher, splash, then home once its list shows the game. */
    private FragmentActivity start() throws Exception {
        // The launcher intent is taken from the package manager, the way the system starts the
        // app.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppStartTest.show(launcher);
        // Advancing the clock by 1.1 s lets the splash's delayed work run, which starts the home
        // screen. The next line shows that started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        FragmentActivity home = (FragmentActivity) AppStartTest.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final ListView games = home.findViewById(R.id.gameList);
        // The home is returned only once the game list shows Opponent, which needs the server's
        // games to have loaded.
        TestServers.idleUntil(() -> AppStartTest.listShows(games, "Opponent"));
        return home;
    }

    /** Presses Play on the game's row. */
    private static void play(FragmentActivity home) {
        ListView games = home.findViewById(R.id.gameList);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            View row = games.getAdapter().getView(i, null, games);
            TextView name = row.findViewById(R.id.gameOpponent);
            if (name != null && name.getText().toString().equals("Opponent")) {
                row.findViewById(R.id.gamelistButton).performClick();
                return;
            }
        }
    }

    private void fromGame(String json) {
        // The JSON goes to the shared bridge as script input, the path the game's own messages
        // take. The looper is then drained so that any handlers posted to the main thread run.
        JavaBridge.getSharedBridge().sendScriptString(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onAPhoneACoinItemBoughtFromTheGameRightAfterStartIsPaidInCoins() throws Exception {
        // held is the server's live inventory map for this player, so seeding 120 coins before
        // start is what the app will load. The later waits read the same map.
        final Map<String, Integer> held = StoreRoutes.held(server, "inventory", me);
        held.put("Coins", 120);
        FragmentActivity home = start();
        play(home);
        // A one-element array lets the lambda store the intent it polls for, so it can be used
        // after the wait.
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        AppStartTest.show(started[0]);
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        fromGame("{\"Message\":1}");

        fromGame("{\"Message\":8,\"Results\":{\"PurchaseCommodity\":\"skeeball.coins.straightshot.1\"}}");
        // 120 coins dropping to 70 means the straight-shot commodity was paid for with 50 coins.
        // The next line checks that one StraightShot was added to the inventory.
        TestServers.idleUntil(() -> held.get("Coins") == 70);
        assertEquals(1, (int) held.get("StraightShot"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletPlayOpensTheGameBesideTheListItsChatAndTutorialStartAndBackGoesToIt() throws Exception {
        FragmentActivity home = start();
        play(home);
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        fromGame("{\"Message\":1}");
        assertEquals("1", BridgeGameController.getInstance().getGame().getGameId());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.split_right) instanceof UnityGameFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.split_left) instanceof GameListFragment);

        home.startActivity(new Intents.Builder(Intents.TUTORIAL_VIEW).toIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // toGame holds every number sent since setUp, so contains checks that 1008 was sent at
        // some point, not that it was the last message.
        assertTrue(toGame.contains(1008));

        // Back at the root goes to the game.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toGame.contains(1009));

        // The game's show-chat command opens the game's chat in the left pane.
        fromGame("{\"Message\":11}");
        // The left pane changes after the game's message has been handled, so the test waits for a
        // ChatFragment there before reading its opponent label.
        TestServers.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.split_left) instanceof ChatFragment);
        TextView opponent = home.getSupportFragmentManager().findFragmentById(R.id.split_left).getView().findViewById(R.id.chatOpponent);
        assertEquals("Chat with Opponent", opponent.getText().toString());
    }

    /** As game over's Get More opens it: with its header and its filter. */
    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletTheStoreOpensWithTheIntentsHeaderAndFilter() throws Exception {
        FragmentActivity home = start();
        // The CURRENCY_STORE intent is expected to open the store in the left pane, whose header
        // must be the purchase_extra_currency string.
        home.startActivity(Intents.CURRENCY_STORE.toIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View store = home.getSupportFragmentManager().findFragmentById(R.id.split_left).getView();
        assertEquals(home.getString(R.string.purchase_extra_currency), ((TextView) store.findViewById(R.id.headerText)).getText().toString());
        AdapterView<?> items = store.findViewById(R.id.storeItems);
        // The store's items load after the pane opens, so the test waits until the list has two
        // entries.
        TestServers.idleUntil(() -> items.getAdapter().getCount() == 2);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletEachScreenActionShowsInTheLeftPaneAndAdConfigOpensItsScreen() throws Exception {
        FragmentActivity home = start();
        // A LinkedHashMap keeps the intents in the order listed, so BLOCKED_USERS_VIEW is opened
        // last. The checks after the loop depend on that.
        Map<String, Class<?>> panes = new LinkedHashMap<String, Class<?>>();
        panes.put(Intents.ACHIEVEMENTS_VIEW, AchievementsFragment.class);
        panes.put(Intents.HELP_VIEW, HelpFragment.class);
        panes.put(Intents.LEADERBOARDS_VIEW, NewLeaderboardsFragment.class);
        panes.put(Intents.MY_TOURNAMENTS_VIEW, MyTournamentsFragment.class);
        panes.put(Intents.STANDINGS_VIEW, StandingsFragment.class);
        panes.put(Intents.STATS_VIEW, StatsFragment.class);
        panes.put(Intents.TEST_PROMO_VIEW, PromoRunnerFragment.class);
        panes.put(Intents.TOURNAMENT_INFO_VIEW, TournamentInfoFragment.class);
        panes.put(Intents.TOURNAMENT_V2_TABBED_VIEW, TournamentsV2TabbedFragment.class);
        panes.put(Intents.TOURNAMENTS_V2_POST_GAME_VIEW, PostGameFragment.class);
        panes.put(Intents.BLOCKED_USERS_VIEW, BlockedUsersFragment.class);
        for (Map.Entry<String, Class<?>> pane : panes.entrySet()) {
            // Each intent carries game id "1" so that screens that need a game have one.
            home.startActivity(new Intents.Builder(pane.getKey()).add(Intents.GAME_ID, "1").toIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pane.getKey(), pane.getValue(), home.getSupportFragmentManager().findFragmentById(R.id.split_left).getClass());
            // getNextStartedActivity removes what it returns, so each pass checks that this intent
            // was shown in the pane and did not start a separate activity.
            assertEquals(pane.getKey(), null, shadowOf(home).getNextStartedActivity());
        }
        Fragment left = home.getSupportFragmentManager().findFragmentById(R.id.split_left);
        // The blocked-users pane is expected to have a TextView as its first child, showing
        // no_blocked_users because the player has blocked nobody.
        TextView blocked = (TextView) ((ViewGroup) left.getView()).getChildAt(0);
        assertEquals(home.getString(R.string.no_blocked_users), blocked.getText().toString());

        home.startActivity(new Intents.Builder(Intents.AD_CONFIG_VIEW).toIntent());
        // Unlike the screens in the loop, the ad config intent is expected to start
        // AdConfigActivity, not to fill the left pane.
        assertEquals(AdConfigActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
