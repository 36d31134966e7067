package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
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

/** The home's game list groups the server's games under their section's header. */
@RunWith(RobolectricTestRunner.class)
public class GroupableAdapterTest {
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void gamesAreGroupedBySectionAndListedNewestMoveFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        long me = TestServers.signIn(context, server, "Ann").userId;
        long now = System.currentTimeMillis();
        GameRoutes.addGame(server, "over", me, ApiRoutes.addUser(server, "Di", null, null).userId).addProperty("Status", 4);
        GameRoutes.addGame(server, "old", me, ApiRoutes.addUser(server, "Bob", null, null).userId).addProperty("LastTurnDate", now - 86400000L);
        GameRoutes.addGame(server, "new", me, ApiRoutes.addUser(server, "Cy", null, null).userId).addProperty("LastTurnDate", now - 60000L);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder(Intents.HOME_VIEW).toIntent()).setup().get();
        final ListView list = home.findViewById(R.id.gameList);
        final List<String> rows = new ArrayList<String>();
        TestServers.idleUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView text = row.findViewById(row.findViewById(R.id.headerText) != null ? R.id.headerText : R.id.gameOpponent);
                if (text != null) {
                    rows.add(text.getText().toString());
                }
            }
            return rows.contains("Di");
        });

        assertEquals("[Your Turn, Cy, Bob, Game Over, Di]", rows.toString());
    }
}
