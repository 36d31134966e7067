/*
 * Checks that entering a tournament whose entry costs more than the player holds shows an alert
 * naming the shortfall. The test starts a local game server and signs Ann in. It seeds 30 Coins in
 * her server inventory and a tournament t1 that costs 100 Coins. It then loads both the tournament
 * list and the inventory and waits for both before entering.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.help.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TournamentControllerTest {
    /**
     * Started inside the test and stopped afterwards in tearDown.
     */
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** An entry that costs more than the player holds offers the store, naming what is missing. */
    @Test
    public void shortEntryTellsTheShortfall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        StoreRoutes.held(server, "inventory", me.userId).put("Coins", 30);
        JsonObject cost = new JsonObject();
        cost.addProperty("Key", "Coins");
        cost.addProperty("Quantity", 100);
        JsonArray entry = new JsonArray();
        entry.add(cost);
        JsonObject tournament = new JsonObject();
        tournament.addProperty("Id", "t1");
        // End is one day (86,400,000 ms) after now, so t1 is still open when it is entered.
        tournament.addProperty("End", System.currentTimeMillis() + 86400000L);
        tournament.add("EntryCommodities", entry);
        HomeRoutes.tournaments(server).put("t1", tournament);

        TournamentController controller = TournamentController.getInstance();
        controller.populateFromServer(true);
        InventoryManager.getInstance().populate(true);
        // Entering needs both the current tournament and the held Coins, so the test waits for
        // both loads. Waiting for exactly 30 confirms that the server's count has arrived.
        TestServers.idleUntil(() -> controller.getCurrentTournament() != null
                && InventoryManager.getInstance().getQuantity(CommodityKey.Coins) == 30);

        // The help activity is a set-up activity passed to enterTournament; the alert is read back
        // with ShadowAlertDialog.
        controller.enterTournament(Robolectric.setupActivity(HelpActivity.class), Enums.StartContext.TournamentMainMenu);

        // The shortfall is cost minus holdings, 100 − 30 = 70 Coins, formatted into the
        // insufficient-currency string with the commodity key.
        assertEquals(context.getString(R.string.tournament_insufficient_currency, 70, "Coins"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
