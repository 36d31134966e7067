/*
 * Drives the game screen as the game would. Each test opens a game between two server users, waits
 * until the controller has loaded it, and sends messages through the shared bridge. Every message
 * the app sends back to the game is parsed into toGame. The tests check the replies by message
 * number, along with the server's game and inventory, toasts, dialogs and the activities started.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen with the game (the Unity player's stand-in) sending commands to it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeGameControllerTest {
    private GameServer server;
    private ApiRoutes.User me;
    private ApiRoutes.User opponent;
    private String gameId;
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<GameActivity> screen;
    private GameActivity activity;
    /** Messages sent to the game, parsed. */
    private final List<JsonObject> toGame = new ArrayList<JsonObject>();

    @Before
    public void setUp() throws Exception {
        // Each message to the game is parsed as a JSON object, so a message that is not an object
        // would fail the test.
        UnityPlayer.receiver = (object, method, message) -> toGame.add(new JsonParser().parse(message).getAsJsonObject());
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        me = TestServers.signIn(context, server, "Me");
        opponent = ApiRoutes.addUser(server, "Opp", null, null);
        gameId = GameRoutes.addGame(server, null, me.userId, opponent.userId).get("GameId").getAsString();
        screen = Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
        activity = screen.get();
        // No message is sent until the controller has the game, which arrives from the server on
        // the main looper.
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        fromGame("{\"Message\":1}");
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        UnityPlayer.receiver = null;
        server.stop();
    }

    private void fromGame(String json) {
        JavaBridge.getSharedBridge().sendScriptString(json);
        // Idling the main looper lets work posted there while the message was handled run before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject lastToGame(int message) {
        // Scans from the newest entry, so a number sent twice gives its latest message; returns
        // null when none was sent.
        for (int i = toGame.size() - 1; i >= 0; i--) {
            if (toGame.get(i).get("Message").getAsInt() == message) {
                return toGame.get(i);
            }
        }
        return null;
    }

    @Test
    public void readyIsAnsweredWithCoreReadyThenTheTurn() {
        // No message is sent here; these replies came from the one that setUp sends.
        assertTrue(lastToGame(1005).getAsJsonObject("Config").has("Version"));
        assertEquals(gameId, lastToGame(1000).getAsJsonObject("Config").get("GameId").getAsString());
    }

    @Test
    public void endOfTurnIsPostedAndTheNextStateLoaded() throws Exception {
        fromGame("{\"Message\":6,\"Config\":{\"GameId\":\"" + gameId + "\"},\"Results\":{\"Scores\":[120],\"DeviceGameStatus\":2}}");
        // Waits until the latest message 1000 carries turn index 2, that is, the state after the
        // post.
        TestServers.idleUntil(() -> lastToGame(1000).getAsJsonObject("Config").get("CurrentTurnIndex").getAsInt() == 2);

        JsonObject game = GameRoutes.games(server).get(gameId);
        assertEquals(opponent.userId, game.get("CurrentPlayerId").getAsLong());
        // The score 120 from the end-of-turn results must appear in the game data stored on the
        // server.
        assertTrue(game.get("GameData").getAsString().contains("120"));
    }

    @Test
    public void purchaseFromTheGameEndsUnpaid() throws Exception {
        fromGame("{\"Message\":8,\"Results\":{\"PurchaseCommodity\":\"skeeball.goog.tokens.100\"}}");
        // Waits for any toast, then requires it to be the purchasing-cancelled text.
        TestServers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchasing_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectedItemsAreCreditedInOneBatchAndTheInventoryRefreshed() throws Exception {
        fromGame("{\"Message\":7,\"Results\":{\"InventoryCollected\":[{\"CommodityKey\":\"Coins\",\"Quantity\":7},"
                + "{\"CommodityKey\":\"MultiBall\",\"Quantity\":2}]}}");
        final InventoryManager inventory = InventoryManager.getInstance();
        // Both quantities are read from the refreshed inventory: 7 coins and 2 MultiBall, as
        // collected.
        TestServers.idleUntil(() -> inventory.getQuantity(CommodityKey.Coins) == 7 && inventory.getQuantity(new CommodityKey("MultiBall")) == 2);

        assertEquals("{Coins=7, MultiBall=2}", StoreRoutes.held(server, "inventory", me.userId).toString());
        // The credit must have gone through v3/batch; the server records each call it receives in
        // calls.
        assertTrue(server.calls.stream().anyMatch(call -> call.path.equals("v3/batch")));
    }

    @Test
    public void resignEndsTheGame() throws Exception {
        fromGame("{\"Message\":18}");
        // Confirms the dialog that the resign message opened by clicking its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Status 6 on the server is not enough alone; the wait also needs message 1006 to have
        // been sent to the game.
        TestServers.idleUntil(() -> GameRoutes.games(server).get(gameId).get("Status").getAsInt() == 6 && lastToGame(1006) != null);

        assertEquals(opponent.userId, GameRoutes.games(server).get(gameId).get("WinningPlayerId").getAsLong());
        assertEquals("home.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void adDismissTellsTheGame() {
        BridgeGameController controller = BridgeGameController.getInstance();
        // The three ad callbacks are called in the order an ad goes through them, and then the
        // looper is idled.
        controller.onAdWillShow();
        controller.onAdShown();
        controller.onAdDismissed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastToGame(1013) != null);
    }

    @Test
    public void anInterruptedTurnIsRestoredWhenTheGameOpensAgain() throws Exception {
        // Saves a state with three balls while the turn is open; loading the same game again must
        // send that state back in message 1001.
        fromGame("{\"Message\":5,\"Config\":{\"GameId\":\"" + gameId + "\"},\"State\":{\"Balls\":3},\"Results\":{}}");
        BridgeGameController.getInstance().loadGameById(gameId);
        TestServers.idleUntil(() -> lastToGame(1001) != null);

        assertEquals(3, lastToGame(1001).getAsJsonObject("State").get("Balls").getAsInt());
    }

    @Test
    public void aGameTheServerDoesNotHaveIsClosedWithItsMessage() throws Exception {
        // An id for which the server has no game.
        BridgeGameController.getInstance().loadGameById("gone");
        TestServers.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_not_playable), ShadowToast.getTextOfLatestToast());
        // After the toast, the screen moves on to home.
        assertEquals("home.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
