/*
 * Tests the tournament post-game screens against an in-process server. The first seeds a
 * tournament, the player's current game and an earlier higher-scoring game, then checks the
 * standings text on PostGameActivity. The second runs a paid entry from start to finish: it seeds
 * coins and a tournament with an entry fee, enters from a HelpActivity, plays the game through the
 * bridge with a posted score, then opens the v2 post-game screen and counts scratcher dialogs.
 * tearDown clears the static receiver and stops the server; the helpers count dialogs by header
 * text and build one-entry coin lists.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.help.HelpActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2PostGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostGameFragmentTest {
    private GameServer server;

    @After
    public void tearDown() {
        UnityPlayer.receiver = null;
        server.stop();
    }

    @Test
    public void summaryShowsTheStandings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        JsonObject game = GameRoutes.addGame(server, "t1game", me.userId, 0);
        game.addProperty("TournamentId", "t1");
        // Both games share tournament t1 and status 4; the earlier game's 150 beats this game's
        // 120, so the current score shown is 150.
        game.addProperty("Status", 4);
        game.addProperty("Player1Score", 120);
        JsonObject earlier = GameRoutes.addGame(server, "t1earlier", me.userId, 0);
        earlier.addProperty("TournamentId", "t1");
        earlier.addProperty("Status", 4);
        earlier.addProperty("Player1Score", 150);

        JsonObject standings = new JsonObject();
        // With thresholds 400, 140 and 100, a best of 150 clears the place score 140 but not 400,
        // which is why the screen expects the 50-coin place prize.
        standings.addProperty("GrandPrizeScore", 400);
        standings.addProperty("PlaceScore", 140);
        standings.addProperty("HonorableMentionScore", 100);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        tournament.addProperty("Name", "Weekly");
        // End is one day (86,400,000 ms) after now, so the tournament is still running when the
        // screen loads.
        tournament.addProperty("End", System.currentTimeMillis() + 86400000L);
        tournament.add("Standings", standings);
        tournament.add("GrandPrizes", coins(500));
        tournament.add("PlacePrizes", coins(50));
        tournament.add("HonorableMentionPrizes", coins(10));
        HomeRoutes.tournaments(server).put("t1", tournament);

        PostGameActivity activity = Robolectric.buildActivity(PostGameActivity.class,
                new Intents.Builder(Intents.POST_GAME_VIEW).add(Intents.GAME_ID, "t1game").toIntent()).setup().get();
        TextView currentFirstScore = activity.findViewById(R.id.currentFirstScore);
        // Waiting until the first-place score has text means the tournament data has reached the
        // view before anything is asserted.
        TestServers.idleUntil(() -> currentFirstScore.getText().length() > 0);

        assertEquals("120", ((TextView) activity.findViewById(R.id.yourScore)).getText().toString());
        assertEquals("150 points", ((TextView) activity.findViewById(R.id.currentScore)).getText().toString());
        assertEquals("400 points", currentFirstScore.getText().toString());
        assertEquals("You qualify for the Winner's Circle!", ((TextView) activity.findViewById(R.id.qualifiedFor)).getText().toString());
        assertEquals("You could win 50 Coins!", ((TextView) activity.findViewById(R.id.currentPrize)).getText().toString());
    }

    /**
     * A paid entry, its game played and its post game: the server takes the entry, keeps the
     * posted score and answers standings that it has none stored for; the scratcher won meanwhile
     * is offered once.
     */
    @Test
    public void aPaidEntrysPlayedScoreShowsInItsPostGameWithOneScratcher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        // held is the server's own inventory map for Ann, so puts here change what the server
        // reports and reads show what it charged.
        Map<String, Integer> held = StoreRoutes.held(server, "inventory", TestServers.signIn(context, server, "Ann").userId);
        held.put("Coins", 150);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t2");
        tournament.addProperty("End", System.currentTimeMillis() + 86400000L);
        tournament.add("EntryCommodities", coins(100));
        tournament.add("GrandPrizes", coins(500));
        HomeRoutes.tournaments(server).put("t2", tournament);
        // Both client caches are refreshed from the server and awaited, so the entry sees the
        // tournament and the 150 coins.
        TournamentController.getInstance().populateFromServer(true);
        InventoryManager.getInstance().populate(true);
        TestServers.idleUntil(() -> TournamentController.getInstance().getCurrentTournament() != null
                && InventoryManager.getInstance().getQuantity(CommodityKey.Coins) == 150);

        ActivityController<HelpActivity> from = Robolectric.buildActivity(HelpActivity.class).setup();
        // Added after the initial inventory load, so the client learns of it only on a later
        // fetch; the test expects it to surface as exactly one scratcher dialog.
        held.put("UnknownScratcher", 1);
        TournamentController.getInstance().enterTournament(from.get(), Enums.StartContext.TournamentMainMenu);
        // A one-element array lets the lambda store the started intent, which is the game intent
        // used below.
        Intent[] next = new Intent[1];
        TestServers.idleUntil(() -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null);
        // 150 coins minus the 100-coin entry fee leaves 50, checked in the client cache and then
        // on the server.
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(CommodityKey.Coins) == 50);
        assertEquals(50, (int) held.get("Coins"));
        from.pause();

        // Messages to the game are ignored in this test, so a no-op receiver is enough.
        UnityPlayer.receiver = (object, method, message) -> { };
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next[0]).setup();
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        String gameId = next[0].getStringExtra(Intents.GAME_ID);
        // The first message is the handshake; the second posts a score of 500 for this game id.
        // The looper is drained after each so they are handled in order.
        for (String message : new String[]{"{\"Message\":1}",
                "{\"Message\":6,\"Config\":{\"GameId\":\"" + gameId + "\"},\"Results\":{\"Scores\":[500],\"DeviceGameStatus\":5}}"}) {
            JavaBridge.getSharedBridge().sendScriptString(message);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits until the server has stored the game with status 4 before leaving the game screen.
        TestServers.idleUntil(() -> GameRoutes.games(server).get(gameId).get("Status").getAsInt() == 4);
        game.pause();
        // As the game's show-ad command opens it once the game is over.
        Activity postGame = Robolectric.buildActivity(TournamentsV2PostGameActivity.class,
                new Intents.Builder(Intents.TOURNAMENTS_V2_POST_GAME_VIEW).add(Intents.GAME_ID, gameId).toIntent()).setup().get();
        TextView currentScore = postGame.findViewById(R.id.currentScore);
        TestServers.idleUntil(() -> currentScore.getText().length() > 0 && scratchersShown(context) > 0);
        // An extra second of looper time lets any second scratcher dialog show, so the count of 1
        // below means it is offered once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("500", ((TextView) postGame.findViewById(R.id.yourScore)).getText().toString());
        assertEquals("500 points", currentScore.getText().toString());
        assertEquals(1, scratchersShown(context));
    }

    /**
     * Counts every dialog shown so far whose header matches the scratcher title; dialogs without a
     * header view are skipped instead of failing.
     */
    private static int scratchersShown(Context context) {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView header = dialog.findViewById(R.id.headerText);
            shown += header != null && header.getText().toString().equals(context.getString(R.string.scratcher_title)) ? 1 : 0;
        }
        return shown;
    }

    /**
     * Builds a one-item list with Key Coins and the given quantity, the form used here for both
     * entry fees and prizes.
     */
    private static JsonArray coins(int quantity) {
        JsonObject prize = new JsonObject();
        prize.addProperty("Key", "Coins");
        prize.addProperty("Quantity", quantity);
        JsonArray prizes = new JsonArray();
        prizes.add(prize);
        return prizes;
    }
}
