/*
 * Checks the new-game menu and the user search screen against a local server. setUp signs in a
 * player, adds two more users and creates one existing game with the first of them. Each test
 * clicks a control and uses next to wait for the activity it starts. The created game is then read
 * back from the server's game table by the id carried in the intent.
 */
package com.renvifen.core.modules.newGameMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.invite.RematchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewGameMenuTest {
    private GameServer server;
    /**
     * me is the signed-in player; bob already has a game with me, and bobby has none.
     */
    private ApiRoutes.User me, bob, bobby;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        me = TestServers.signIn(context, server, "Ann");
        bob = ApiRoutes.addUser(server, "Bob", null, null);
        bobby = ApiRoutes.addUser(server, "Bobby", null, null);
        // The existing game with bob leaves bobby as the only user with no game against me, so a
        // random opponent is determined.
        GameRoutes.addGame(server, "old", me.userId, bob.userId);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void menuButtonsOpenWhatTheyName() throws Exception {
        Activity menu = Robolectric.buildActivity(NewGameMenuActivity.class, new Intents.Builder("newGameMenu.VIEW").toIntent()).setup().get();

        // Random: the server picks the user this player has no game with yet.
        menu.findViewById(R.id.newGameRandom).performClick();
        // The created game's id arrives as the GAME_ID extra of the started GameActivity intent.
        Intent game = next(menu);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        JsonObject created = GameRoutes.games(server).get(game.getStringExtra(Intents.GAME_ID));
        // Index 1 of Players is the opponent, which is bobby here; the test expects StartContext 1
        // for a random game.
        assertEquals(bobby.userId, created.getAsJsonArray("Players").get(1).getAsLong());
        assertEquals(1, created.get("StartContext").getAsInt());

        menu.findViewById(R.id.newGameFriend).performClick();
        // Each button click starts one activity, and next consumes that intent, so the next call
        // sees only the following start.
        assertEquals(RematchActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.newGameUsername).performClick();
        assertEquals(SearchUserActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void searchListsMatchingUsersAndATapStartsAGame() throws Exception {
        Activity search = Robolectric.buildActivity(SearchUserActivity.class, new Intents.Builder("searchUser.VIEW").toIntent()).setup().get();
        EditText name = search.findViewById(R.id.searchUserName);
        final ListView list = search.findViewById(R.id.searchUserList);

        // An empty name is not searched.
        name.setText("  ");
        search.findViewById(R.id.searchUserButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A whitespace-only name must make no call to the search path at all.
        for (GameServer.Call call : server.calls) {
            assertEquals(false, call.path.equals("v3/users/search"));
        }

        name.setText("bo");
        search.findViewById(R.id.searchUserButton).performClick();
        // The results come back asynchronously, so the test polls until the list has an adapter.
        TestServers.idleUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Both added users contain "bo" and are listed in this order; the signed-in player does
        // not appear in the list.
        assertEquals("[Bob, Bobby]", rows.toString());

        // Position 1 is the second row, so the game is created with bobby; the test expects
        // StartContext 3 for a game started from the search.
        list.performItemClick(null, 1, 1);
        Intent game = next(search);
        JsonObject created = GameRoutes.games(server).get(game.getStringExtra(Intents.GAME_ID));
        assertEquals(bobby.userId, created.getAsJsonArray("Players").get(1).getAsLong());
        assertEquals(3, created.get("StartContext").getAsInt());
    }

    /**
     * Polls the activity's started intents until one appears, using a one-slot array to carry it
     * out of the lambda, and returns it so that intent is consumed.
     */
    private static Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
