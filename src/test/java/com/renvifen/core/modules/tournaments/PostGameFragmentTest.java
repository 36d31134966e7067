package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.widget.TextView;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.google.mygson.JsonArray;
import com.google.mygson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostGameFragmentTest {
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void summaryShowsTheStandings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        JsonObject game = GameRoutes.addGame(server, "t1game", me.userId, 0);
        game.addProperty("TournamentId", "t1");
        game.addProperty("Status", 4);
        game.addProperty("Player1Score", 120);
        JsonObject earlier = GameRoutes.addGame(server, "t1earlier", me.userId, 0);
        earlier.addProperty("TournamentId", "t1");
        earlier.addProperty("Status", 4);
        earlier.addProperty("Player1Score", 150);

        JsonObject standings = new JsonObject();
        standings.addProperty("GrandPrizeScore", 400);
        standings.addProperty("PlaceScore", 140);
        standings.addProperty("HonorableMentionScore", 100);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        tournament.addProperty("Name", "Weekly");
        tournament.addProperty("End", System.currentTimeMillis() + 86400000L);
        tournament.add("Standings", standings);
        tournament.add("GrandPrizes", coins(500));
        tournament.add("PlacePrizes", coins(50));
        tournament.add("HonorableMentionPrizes", coins(10));
        HomeRoutes.tournaments(server).put("t1", tournament);

        PostGameActivity activity = Robolectric.buildActivity(PostGameActivity.class,
                new Intents.Builder(Intents.POST_GAME_VIEW).add(Intents.GAME_ID, "t1game").toIntent()).setup().get();
        TextView currentFirstScore = activity.findViewById(R.id.currentFirstScore);
        TestServers.idleUntil(() -> currentFirstScore.getText().length() > 0);

        assertEquals("120", ((TextView) activity.findViewById(R.id.yourScore)).getText().toString());
        assertEquals("150 points", ((TextView) activity.findViewById(R.id.currentScore)).getText().toString());
        assertEquals("400 points", currentFirstScore.getText().toString());
        assertEquals("You qualify for the Winner's Circle!", ((TextView) activity.findViewById(R.id.qualifiedFor)).getText().toString());
        assertEquals("You could win 50 Coins!", ((TextView) activity.findViewById(R.id.currentPrize)).getText().toString());
    }

    private static JsonArray coins(int quantity) {
        JsonObject prize = new JsonObject();
        prize.addProperty("Key", "Coins");
        prize.addProperty("Quantity", quantity);
        JsonArray prizes = new JsonArray();
        prizes.add(prize);
        return prizes;
    }
}
