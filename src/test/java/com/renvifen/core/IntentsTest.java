/*
 * Opens, against a local server with a signed-in player, every activity that each listed Intents
 * action resolves to. For each one it polls for up to two seconds until some visible view shows
 * non-blank text or an adapter with rows. It also accepts a screen that finished after starting
 * another. Failures and thrown errors are collected rather than stopping the run. It finally
 * checks that the whole run posted v3/opens exactly once and that no action failed.
 */
package com.renvifen.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.renvifen.core.api.TestServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Each screen that an action resolves to opens and shows something (a text or a list with rows), or leads on. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyMappedScreenShowsContent() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Player");
        // As the app starts, the splash comes first: it sets the ads up.
        String[] actions = {Intents.SPLASH_VIEW, Intents.HOME_VIEW, Intents.NEW_GAME_MENU_VIEW, Intents.SEARCH_USER_VIEW,
                Intents.INVITE_VIEW, Intents.INCENTIVIZED_INVITE_VIEW, Intents.INCENTIVIZED_MULTI_INVITE_VIEW,
                Intents.REMATCH_VIEW, Intents.SETTINGS_VIEW, Intents.BLOCKED_USERS_VIEW, Intents.TEST_PROMO_VIEW,
                Intents.AD_CONFIG_VIEW, Intents.STATS_VIEW, Intents.HELP_VIEW, Intents.TUTORIAL_VIEW,
                Intents.STORE_VIEW, Intents.CHAT_VIEW, Intents.STANDINGS_VIEW,
                Intents.TOURNAMENT_INFO_VIEW, Intents.TOURNAMENT_V2_TABBED_VIEW, Intents.LEADERBOARDS_VIEW,
                Intents.MY_TOURNAMENTS_VIEW, Intents.POST_GAME_VIEW, Intents.GAME_OVER_VIEW,
                Intents.ACHIEVEMENTS_VIEW, Intents.FIRST_OPPONENT_SELECTION_VIEW, Intents.AID_INBOX_VIEW,
                Intents.TOURNAMENT_PRIZE, Intents.TOURNAMENTS_V2_POST_GAME_VIEW};
        // Failures are gathered so one broken screen doesn't hide others; the final assertEquals
        // against an empty list prints them all.
        List<String> failed = new ArrayList<String>();
        for (String action : actions) {
            Intent intent = new Intents.Builder(action).toIntent();
            try {
                // The class comes from the component that Intents.Builder maps the action to. An
                // unknown class or a failing setup is caught below and recorded with the action.
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
                Activity activity = controller.get();
                View content = activity.findViewById(android.R.id.content);
                // Wall-clock deadline of 2000 ms, checked every 10 ms; each pass idles the main
                // looper so server answers can reach the views.
                long end = System.currentTimeMillis() + 2000;
                while (!showsContent(content) && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                // A screen that only leads on (the tutorial) finishes, having opened the next.
                boolean ledOn = activity.isFinishing() && shadowOf(activity).getNextStartedActivity() != null;
                if (!showsContent(content) && !ledOn) {
                    failed.add(action + ": shows no text and no rows");
                }
                // As when the next screen opens over it.
                controller.pause();
            } catch (Throwable t) {
                // Throwable rather than Exception, so assertion failures and other Errors from a
                // screen are recorded too.
                failed.add(action + ": " + t);
            }
        }
        // One session: the app's open is posted once, not by each screen.
        assertEquals(1, server.calls.stream().filter(call -> call.path.equals("v3/opens")).count());
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * Depth-first search of the view tree. A view that is not shown counts as empty. An
     * AdapterView is tested before ViewGroup, since it is one, and counts by item count alone. A
     * TextView, buttons included, needs non-blank text, so whitespace-only text fails. Any other
     * ViewGroup passes if any child does. A plain View that is none of these returns false.
     */
    private static boolean showsContent(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof AdapterView) {
            return ((AdapterView<?>) view).getCount() > 0;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsContent(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
