/*
 * Checks that another user's stats stored on the test server show in the stats screen as
 * title=value rows, in a fixed order and with labels the app supplies. It also reads the same
 * stats through the app's stats parser twice, to check that a repeated read does not change the
 * row count.
 */
package com.renvifen.core.modules.stats;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.game.SkeeballStats;
import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.UserRoutes;
import com.google.gson.JsonObject;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opponentStatsFromTheServerShowAsLabelValueRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        long bob = ApiRoutes.addUser(server, "Bob", null, null).userId;
        JsonObject stats = new JsonObject();
        stats.addProperty("PowerUpsUsed", 12);
        stats.addProperty("TopTournamentScore", 450);
        stats.addProperty("BonusBoardsPlayed", 3);
        // Only three of the four fields are given; the fourth, tournaments played, must still
        // appear as a row with 0.
        UserRoutes.stats(server).put(bob, stats);

        Intents.Builder builder = new Intents.Builder("stats.VIEW");
        builder.add("user.id", bob);
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class, builder.toIntent()).setup().get();
        final ListView list = activity.findViewById(R.id.screensList);
        // Waiting for the adapter rather than a fixed time lets the stats request finish before
        // rows are read.
        TestServers.idleUntil(() -> list.getAdapter() != null);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Each row is rendered through the adapter and reduced to title=value text so the
            // whole list can be compared as one string.
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText() + "=" + ((TextView) row.findViewById(R.id.rowValue)).getText());
        }
        assertEquals("[Power-ups used=12, Top tournament score=450, Tournaments played=0, Bonus boards played=3]", rows.toString());

        // The game's stats give the same rows on every read.
        SkeeballStats read = (SkeeballStats) Application.getInstance().getStatsForJson(stats);
        // The first result is discarded on purpose: the size check is on a second read, which
        // would exceed 4 if reads appended rows.
        read.getStatsArray();
        assertEquals(4, read.getStatsArray().size());
    }
}
