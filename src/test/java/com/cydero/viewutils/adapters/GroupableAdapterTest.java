/*
 * Seeds the server with three games for the signed-in player: one with Status 4, and two with
 * Status 3 whose last turns lie just over three days and just over five minutes in the past. It
 * then opens home and flattens the list into strings, a header row to its text and a game row to
 * "opponent: last-move text". The assertions fix the order: Your Turn, then Cy's newer game, Bob's
 * older one right after, then Game Over followed by Di's game.
 */
package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's game list groups the server's games under their section's header, each with the age of its last turn. */
@RunWith(RobolectricTestRunner.class)
public class GroupableAdapterTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void gamesAreGroupedBySectionAndListedNewestMoveFirstWithItsAge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Ann").userId;
        long now = System.currentTimeMillis();
        // Status and LastTurnDate are set on the JsonObject that addGame returns; the list checks
        // below depend on the served games carrying these values.
        GameRoutes.addGame(server, "over", me, ApiRoutes.addUser(server, "Di", null, null).userId).addProperty("Status", 4);
        JsonObject old = GameRoutes.addGame(server, "old", me, ApiRoutes.addUser(server, "Bob", null, null).userId);
        old.addProperty("Status", 3);
        // 3 days is 259,200,000 ms; the extra second keeps the age at or over 3 days while the
        // test runs, so it reads "3 days ago". Likewise 5 minutes is 300,000 ms plus 1 s, giving
        // "5 minutes ago".
        old.addProperty("LastTurnDate", now - 3 * 86400000L - 1000);
        JsonObject recent = GameRoutes.addGame(server, "new", me, ApiRoutes.addUser(server, "Cy", null, null).userId);
        recent.addProperty("Status", 3);
        recent.addProperty("LastTurnDate", now - 5 * 60000L - 1000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder(Intents.HOME_VIEW).toIntent()).setup().get();
        final ListView list = home.findViewById(R.id.gameList);
        final List<String> rows = new ArrayList<String>();
        // The list fills asynchronously, so rows are rebuilt on every poll. Polling stops once
        // Game Over is present and has at least one row after it.
        TestServers.idleUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView header = row.findViewById(R.id.headerText);
                TextView opponent = row.findViewById(R.id.gameOpponent);
                // Rows with neither a header nor an opponent view are left out, so indexes count
                // only headers and games.
                if (header != null || opponent != null) {
                    rows.add(header != null ? header.getText().toString() : opponent.getText() + ": "
                            + ((TextView) row.findViewById(R.id.gameLastMoveText)).getText());
                }
            }
            return rows.contains("Game Over") && rows.size() > rows.indexOf("Game Over") + 1;
        });

        // If Cy's row is missing, cy is -1, and indexOf("Your Turn") < -1 cannot hold, so the
        // assertion fails rather than passing by accident.
        int cy = rows.indexOf("Cy: Last turn 5 minutes ago");
        int over = rows.indexOf("Game Over");
        assertTrue(rows.toString(), rows.indexOf("Your Turn") < cy && rows.indexOf("Bob: Last turn 3 days ago") == cy + 1 && cy + 1 < over);
        assertTrue(rows.get(over + 1).startsWith("Di"));
    }
}
