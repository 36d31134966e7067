package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.google.mygson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {
    private GameServer server;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        ApiRoutes.User bob = ApiRoutes.addUser(server, "Bob", null, null);
        ApiRoutes.User cy = ApiRoutes.addUser(server, "Cy", null, null);
        ApiRoutes.User di = ApiRoutes.addUser(server, "Di", null, null);
        GameRoutes.addGame(server, "mine", me.userId, bob.userId).addProperty("Status", 3);
        JsonObject theirs = GameRoutes.addGame(server, "theirs", me.userId, cy.userId);
        theirs.addProperty("Status", 3);
        theirs.addProperty("CurrentPlayerId", cy.userId);
        GameRoutes.addGame(server, "over", me.userId, di.userId).addProperty("Status", 4);

        // As the app starts: the splash goes home once its time is up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        list = home.findViewById(R.id.gameList);
        TestServers.idleUntil(() -> texts().contains("Game Over"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The text of each row of the list: a section title, an opponent, or "" (header, footers). */
    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.headerText);
            TextView opponent = row.findViewById(R.id.gameOpponent);
            if (header != null) {
                texts.add(header.getText().toString());
            } else {
                texts.add(opponent == null ? "" : opponent.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listShowsServerGamesInTheirSections() {
        List<String> texts = texts();
        assertEquals(texts.indexOf("Your Turn") + 1, texts.indexOf("Bob"));
        assertEquals(texts.indexOf("Their Turn") + 1, texts.indexOf("Cy"));
        assertEquals(texts.indexOf("Game Over") + 1, texts.lastIndexOf("Di"));
        assertTrue(texts.indexOf("Bob") < texts.indexOf("Cy") && texts.indexOf("Cy") < texts.lastIndexOf("Di"));
    }

    @Test
    public void playButtonOpensTheGame() throws Exception {
        int row = texts().indexOf("Bob");
        list.getAdapter().getView(row, null, list).findViewById(R.id.gamelistButton).performClick();

        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("mine", started[0].getStringExtra(Intents.GAME_ID));
    }
}
