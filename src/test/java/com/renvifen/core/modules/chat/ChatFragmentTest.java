/*
 * Checks a game's chat end to end. The game screen is opened, the game sends its commands through
 * the bridge, and the activity intent that the screen starts is used to open the chat. Ann sees
 * Bob's earlier message and sends one of her own. The session is then switched to Bob, so that his
 * chat shows both messages from his side.
 */
package com.renvifen.core.modules.chat;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.util.Preferences;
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
import static org.robolectric.Shadows.shadowOf;

/** The chat of a game, opened from the game's show-chat command. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private GameServer server;
    private ApiRoutes.User ann;
    private ApiRoutes.User bob;
    private JsonObject game;
    private ActivityController<GameActivity> gameScreen;

    @Before
    public void setUp() throws Exception {
        // A no-op receiver drops whatever the app sends to the game; tearDown clears it.
        UnityPlayer.receiver = (object, method, message) -> { };
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ann = TestServers.signIn(context, server, "Ann");
        bob = ApiRoutes.addUser(server, "Bob", null, null);
        // The game is between Ann, who is signed in, and Bob, who exists only on the server.
        game = GameRoutes.addGame(server, null, ann.userId, bob.userId);
        JsonObject earlier = new JsonObject();
        earlier.addProperty("SenderId", bob.userId);
        earlier.addProperty("Text", "Hi Ann");
        // Bob's message is already stored on the server, and Ann's chat must load it.
        GameRoutes.messages(server, game).add(earlier);
    }

    @After
    public void tearDown() throws Exception {
        // This is set only once chatFromTheGame has run, so a test that never opened the game
        // screen skips this step.
        if (gameScreen != null) {
            gameScreen.pause().stop().destroy();
        }
        UnityPlayer.receiver = null;
        server.stop();
    }

    /** The chat.VIEW intent that the game's show-chat command starts. */
    private Intent chatFromTheGame() throws Exception {
        gameScreen = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", game.get("GameId").getAsString()).toIntent()).setup();
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":1}");
        // The chat intent is whatever activity the game screen starts after these two messages.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":11}");
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity hands out each started intent only once.
        TestServers.idleUntil(() -> (started[0] = shadowOf(gameScreen.get()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static List<String> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chatMessages);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is expected to be a single TextView holding "sender: text".
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatText)).setText(text);
        chat.findViewById(R.id.chatSend).performClick();
    }

    @Test
    public void aMessageSentIsListedForTheOtherPlayer() throws Exception {
        Intent intent = chatFromTheGame();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestServers.idleUntil(() -> rows(chat).contains("Bob: Hi Ann"));
        assertEquals("Chat with Bob", ((TextView) chat.findViewById(R.id.chatOpponent)).getText().toString());
        // Opening the chat leaves its room with no unread messages.
        assertEquals(0, ChatManager.getInstance().getRoomForOpponentAndGameId(bob.userId, game.get("GameId").getAsString()).getUnreadCount());

        send(chat, "  ");
        send(chat, "Hello Bob");
        TestServers.idleUntil(() -> rows(chat).contains("You: Hello Bob"));
        // Two messages are stored: Bob's earlier one and "Hello Bob". The blank "  " added none.
        assertEquals(2, GameRoutes.messages(server, game).size());

        // Bob, on his device, opens the chat of the same game.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SessionToken", bob.sessionToken).putString("UserId", String.valueOf(bob.userId))
                .putString("Name", bob.name).commit();
        // Rewriting the stored session and reloading Preferences makes later requests go out as
        // Bob.
        Preferences.getInstance(true);
        // The extras name Bob as recipient, Ann as sender and Ann as the display name.
        ChatActivity bobs = Robolectric.buildActivity(ChatActivity.class, new Intents.Builder("chat.VIEW")
                .add("game.id", game.get("GameId").getAsString())
                .add("com.renvifen.core.push.recipientId", bob.userId)
                .add("com.renvifen.core.push.senderId", ann.userId)
                .add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, "Ann").toIntent()).setup().get();
        TestServers.idleUntil(() -> rows(bobs).size() == 2);
        // The same two messages appear, labelled from Bob's side: his own as You, Ann's by her
        // name.
        assertEquals("You: Hi Ann", rows(bobs).get(0));
        assertEquals("Ann: Hello Bob", rows(bobs).get(1));
    }
}
