package com.renvifen.core.modules.settings;

import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private GameServer server;

    @After
    public void tearDown() {
        SpinnerHelper.hideSpinner();
        server.stop();
    }

    @Test
    public void changingTheNameReachesTheServerAndThePreferences() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        final ApiRoutes.User ann = TestServers.signIn(RuntimeEnvironment.getApplication(), server, "Ann");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen fetches the user as it opens; its answer must not overtake the change.
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(UserGetRequest.class));
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        UpdatableEditTextPreference name = (UpdatableEditTextPreference) fragment.findPreference("Name");

        name.getOnPreferenceChangeListener().onPreferenceChange(name, "Bobby");
        // The update's answer is stored as it arrives, but the summary is set from the user that
        // the screen fetches after it; wait until that fetch has been answered as well.
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(UserUpdateRequest.class)
                && !APIAsyncClient.isRunning(UserGetRequest.class));

        assertEquals("Bobby", ann.name);
        assertEquals("Bobby", PreferenceManager.getDefaultSharedPreferences(activity).getString("Name", null));
        assertEquals("Bobby", name.getSummary());
    }
}
