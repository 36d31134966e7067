/*
 * Puts a value for you_are_playing into the server's settings, has ConfigManager load them, and
 * reads it back through Settings.getMutableString.
 */
package com.renvifen.core.util.config;

import android.content.Context;

import com.cydero.server.CoreRoutes;
import com.cydero.server.GameServer;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A setting set on the server replaces the resource's default once the app loads the settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aServerSettingOverridesTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        CoreRoutes.settings(server).addProperty("you_are_playing", "Still on $greatName");

        ConfigManager.getInstance().load(true);
        // The load is asynchronous, so the test waits until the value no longer matches the string
        // resource.
        TestServers.idleUntil(() -> !Settings.getMutableString(R.string.you_are_playing).equals(context.getString(R.string.you_are_playing)));

        // $greatName stays literal: the value comes back as the server stored it.
        assertEquals("Still on $greatName", Settings.getMutableString(R.string.you_are_playing));
    }
}
