package com.renvifen.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void readsWhatTheSettingsScreenAndLoginStore() {
        assertFalse(Preferences.haveCredentials());
        assertTrue(Preferences.getInstance().isSoundEnabled());

        // the settings screen writes its keys straight into the default preferences
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("soundsPref", false).commit();
        Preferences.set("Email", "me@example.com");
        Preferences.set("Password", "secret");

        assertTrue(Preferences.haveCredentials());
        assertFalse(Preferences.getInstance().isSoundEnabled());
        assertEquals("secret", Preferences.getString("Password"));
    }
}
