/*
 * Robolectric tests that drive UserController's login and user creation against a test game server
 * started fresh for each test with one account, Ann's. The listener records each callback's
 * outcome in results, and each test waits with TestServers.idleUntil until a first outcome arrives
 * before checking Preferences.
 */
package com.renvifen.jarcore.login;

import android.content.Context;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {
    private GameServer server;
    /**
     * Holds the callback outcomes in arrival order: a LoginResponse, the string "cancel", or the
     * boxed error code.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final UserController.LoginListener listener = new UserController.LoginListener() {
        @Override
        public void onSuccess(LoginResponse response) {
            results.add(response);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onFailure(int errorCode, String displayMessage) {
            results.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.addUser(server, "Ann", "ann@example.com", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithStoredPasswordOpensSession() throws Exception {
        // With no email or password stored, login must return false, so this check has to come
        // before the Preferences.set calls.
        assertFalse(UserController.login(listener));
        Preferences.set("Email", "ann@example.com");
        Preferences.set("Password", "secret");

        assertTrue(UserController.login(listener));
        // Any callback ends the wait, a failure included, so the asserts below are what confirm a
        // successful login.
        TestServers.idleUntil(() -> !results.isEmpty());

        Preferences prefs = Preferences.getInstance();
        assertTrue(prefs.isLoggedIn());
        assertEquals("Ann", prefs.getName());
    }

    @Test
    public void creatingUserWithTakenEmailFailsWith2002() throws Exception {
        UserController.createUser("ann@example.com", listener);
        TestServers.idleUntil(() -> !results.isEmpty());

        // The literal 2002 boxes to an Integer, which equals the int that onFailure boxed into
        // results.
        assertEquals(2002, results.get(0));
        // A failed creation must leave no credentials stored.
        assertFalse(Preferences.haveCredentials());
    }
}
