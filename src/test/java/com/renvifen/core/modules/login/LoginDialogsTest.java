/*
 * Drives the login dialogs under Robolectric against a local GameServer started for each test.
 * Each test builds a prompt from LoginDialogs, fills and clicks it through submit or directly,
 * then runs the main looper so posted work completes. Outcomes are read from the listener, from
 * Preferences, from the server's recorded calls, and from the fragment that hosts the password
 * page. setUp must run before any test because every test needs the activity and the server it
 * creates.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.settings.BlockedUserActivity;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {
    private GameServer server;
    private Activity activity;
    /**
     * One-slot array so the shared listener can record the success response and the test lambdas
     * can poll it.
     */
    private final LoginResponse[] signedIn = new LoginResponse[1];
    /**
     * Only onSuccess records anything, so a cancel or failure leaves signedIn[0] null and
     * idleUntil keeps waiting.
     */
    private final UserController.LoginListener listener = new UserController.LoginListener() {
        @Override
        public void onSuccess(LoginResponse response) {
            signedIn[0] = response;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailure(int errorCode, String displayMessage) {
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server is started with the built activity as its context, so the activity has to
        // exist first.
        server = TestServers.start(activity);
    }

    @After
    public void tearDown() {
        // The spinner is hidden here because a sign-in request can leave it up, and the server is
        // stopped so the next test can start its own.
        SpinnerHelper.hideSpinner();
        server.stop();
    }

    /**
     * Shows the prompt, types text into the EditText with the given id, clicks the positive button
     * and idles the looper; it returns the dialog that was clicked so callers can check whether
     * another dialog replaced it.
     */
    private AlertDialog submit(AlertDialog.Builder prompt, int inputId, String text) {
        prompt.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(inputId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void emailSignInStoresTheCredentials() throws Exception {
        ApiRoutes.User ann = ApiRoutes.addUser(server, "Ann", "ann@example.com", "secret");

        submit(LoginDialogs.getPasswordPrompt(activity, "ann@example.com", listener, null), R.id.email_password_input, "secret");
        // The sign-in reply comes back asynchronously, so the test polls until the listener has
        // stored a response before it reads the saved credentials.
        TestServers.idleUntil(() -> signedIn[0] != null);

        assertEquals("ann@example.com", Preferences.getString("Email"));
        assertEquals("secret", Preferences.getString("Password"));
        assertEquals(ann.sessionToken, Preferences.getInstance(true).getSessionToken());
        assertEquals(ann.userId, Preferences.getInstance().getUserId());
    }

    @Test
    public void emptyEmailIsRefusedWithItsMessage() {
        // Submitting an empty address must be caught before any request is made.
        AlertDialog first = submit(LoginDialogs.getEmailPrompt(activity, listener, null), R.id.email_address_input, "");

        assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // The latest dialog is not the one that was submitted, so a new dialog has been shown
        // after the refusal.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void retrievingThePasswordOpensTheSecurePageWhichOutlivesARebuiltScreen() {
        final List<Integer> failures = new ArrayList<>();
        // The prompt is hosted by BlockedUserActivity rather than a plain Activity because the
        // password page is looked up as a fragment in its support fragment manager.
        ActivityController<BlockedUserActivity> host = Robolectric.buildActivity(BlockedUserActivity.class).setup();
        LoginDialogs.getPasswordPrompt(host.get(), "ann@example.com", new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse response) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(int errorCode, String displayMessage) {
                failures.add(errorCode);
            }
        }, null).show();
        // The neutral button opens the forgot-password page, which the test finds as the fragment
        // tagged "forgot_password".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewDialog page = (WebViewDialog) host.get().getSupportFragmentManager().findFragmentByTag("forgot_password");
        // The page's first child is a WebView, and its last loaded URL must use https.
        assertTrue(shadowOf((WebView) ((ViewGroup) page.getView()).getChildAt(0)).getLastLoadedUrl().startsWith("https://"));

        // Recreating the host rebuilds the screen; the page fragment must be restored with
        // JavaScript still enabled, and no failure may have been reported yet.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebViewDialog) host.get().getSupportFragmentManager().findFragmentByTag("forgot_password");
        assertTrue(((WebView) ((ViewGroup) page.getView()).getChildAt(0)).getSettings().getJavaScriptEnabled());
        assertTrue(failures.isEmpty());
        page.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Only dismissing the page reports a failure, and it is reported once, with
        // FAILURE_FORGOT_PASSWORD.
        assertEquals(Collections.singletonList(EmailConnectHelper.FAILURE_FORGOT_PASSWORD), failures);
    }
}
