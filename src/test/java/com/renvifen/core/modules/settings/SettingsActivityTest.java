/*
 * Robolectric tests of the settings screen against an in-process server started by TestServers.
 * One checks that editing the name reaches the server's user record, the default shared
 * preferences and the preference summary. The other opens a game, then checks that toggling the
 * sounds preference sends the game a message with sound effects turned off. Each test starts its
 * own server and signs in before building activities, and tearDown clears the spinner, the static
 * UnityPlayer receiver and the server so the next test does not inherit them.
 */
package com.renvifen.core.modules.settings;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.preference.PreferenceManager;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Assigned by each test itself; tearDown stops whichever server that test started.
     */
    private GameServer server;

    @After
    public void tearDown() {
        SpinnerHelper.hideSpinner();
        // The receiver is a static field, so leaving this test's lambda in place would let a later
        // test's game messages land in this test's list.
        UnityPlayer.receiver = null;
        server.stop();
    }

    @Test
    public void changingTheNameReachesTheServerAndThePreferences() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        final ApiRoutes.User ann = TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Ann");
        // setup() takes the activity through create, start and resume, which is when the screen
        // sends its opening user fetch.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen fetches the user as it opens; its answer must not overtake the change.
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(UserGetRequest.class));
        // The preference fragment sits in the activity's content view, so it is found by
        // android.R.id.content rather than by a layout id.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        UpdatableEditTextPreference name = (UpdatableEditTextPreference) fragment.findPreference("Name");

        // Calls the change listener directly with the new value instead of going through the edit
        // dialog.
        name.getOnPreferenceChangeListener().onPreferenceChange(name, "Bobby");
        // The update's answer is stored as it arrives, but the summary is set from the user that
        // the screen fetches after it; wait until that fetch has been answered as well.
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(UserUpdateRequest.class)
                && !APIAsyncClient.isRunning(UserGetRequest.class));

        // ann is the server's own record, so this shows the update request reached the server and
        // did not only change local state.
        assertEquals("Bobby", ann.name);
        assertEquals("Bobby", PreferenceManager.getDefaultSharedPreferences(activity).getString("Name", null));
        assertEquals("Bobby", name.getSummary());
    }

    @Test
    public void turningSoundsOffTellsTheOpenGameSoundsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<JsonObject> toGame = new ArrayList<JsonObject>();
        UnityPlayer.receiver = (object, method, message) -> toGame.add(new JsonParser().parse(message).getAsJsonObject());
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Ann").userId;
        String gameId = GameRoutes.addGame(server, null, me, ApiRoutes.addUser(server, "Opp", null, null).userId).get("GameId").getAsString();
        Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
        TestServers.idleUntil(() -> BridgeGameController.getInstance().getGame() != null);
        // Sends the game's first script message through the shared bridge, as the running game
        // would, before settings are opened.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":1}");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);

        // The sounds row is matched by identity against the fragment's preference, then clicked
        // through the ListView so the preference's own click handling toggles it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference("soundsPref")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Work posted by the click runs only once the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the last message is checked, since earlier ones come from opening the game and the
        // handshake.
        JsonObject update = toGame.get(toGame.size() - 1);
        assertEquals(1024, update.get("Message").getAsInt());
        assertFalse(update.getAsJsonObject("Config").get("SoundEffectsEnabled").getAsBoolean());
    }
}
