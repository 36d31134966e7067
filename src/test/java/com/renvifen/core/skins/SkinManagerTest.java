/*
 * Checks that choosing the default skin for "home" makes it the current skin there and broadcasts
 * SKIN_CHANGED exactly once through LocalBroadcastManager.
 */
package com.renvifen.core.skins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    @Test
    public void choosingASkinAppliesItAndAnnouncesTheChange() {
        final List<String> heard = new ArrayList<String>();
        // The receiver only records the action of each broadcast it hears.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(SkinManager.SKIN_CHANGED));

        SkinManager.getInstance().setSkin(SkinManager.DEFAULT_KEY, null, "home");
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before
        // counting what was heard.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SkinManager.DEFAULT_KEY, SkinManager.getInstance().getCurrentSkinId("home"));
        // One setSkin call, one broadcast.
        assertEquals(1, heard.size());
    }
}
