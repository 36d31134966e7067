/*
 * Opens the ad-config screen after the splash has set the ads up. It checks that the screen lists
 * two configs with goog-free-prod current, then taps the second row. After four seconds of looper
 * time the chosen name must be stored under CurrentAdConfig in the default shared preferences, and
 * ShadowProcess must record that the process was killed.
 */
package com.renvifen.core.ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.ads.R;
import com.cydero.server.GameServer;
import com.renvifen.core.Intents;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.splash.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AdConfigActivityTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheConfigsAndStoresTheChosenOne() throws Exception {
        server = TestServers.start(RuntimeEnvironment.getApplication());
        // As the app starts: the splash sets the ads up with the config that the build infers.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AdConfigActivity activity = Robolectric.buildActivity(AdConfigActivity.class,
                new Intents.Builder(Intents.AD_CONFIG_VIEW).toIntent()).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("goog-free-prod.ad.config.json", ((TextView) activity.findViewById(R.id.currentConfig)).getText().toString());

        // performItemClick(view, position, id) with a null view; position 1 selects the second
        // config, goog-free-test.
        listView.performItemClick(null, 1, 1);
        // Four seconds of main-looper time let delayed work after the choice run, including the
        // kill, which ShadowProcess records rather than performs.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertEquals("goog-free-test.ad.config.json", PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("CurrentAdConfig", null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
