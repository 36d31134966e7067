/*
 * Runs the default login flow from its start against a local server and checks that choosing to
 * skip in the first dialog, when no device account is available, signs the player in as a guest.
 * The test starts the flow, waits for a dialog, clicks the button_facebook_skip view and waits for
 * the completion callback. It then checks the user the server created and the session token that
 * Preferences holds.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private GameServer server;

    @After
    public void tearDown() {
        // Hides any spinner the flow left up and stops the server that the test started.
        SpinnerHelper.hideSpinner();
        server.stop();
    }

    @Test
    public void skippingFacebookWithoutDeviceAccountsEndsAsGuest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestServers.start(activity);
        // One-slot array so the completion lambda can set the flag that idleUntil polls.
        final boolean[] done = new boolean[1];
        LoginFlow.constructDefaultLoginFlow(activity, () -> done[0] = true).start();

        TestServers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_facebook_skip).performClick();
        TestServers.idleUntil(() -> done[0]);

        // The guest is the only user the server holds, so the first value in the users map is the
        // user the flow created.
        ApiRoutes.User guest = ApiRoutes.users(server).values().iterator().next();
        assertTrue(guest.guest);
        assertEquals(guest.sessionToken, Preferences.getInstance(true).getSessionToken());
    }
}
