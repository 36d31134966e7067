/*
 * Runs a purchase end to end against the local game server. A product whose SKU credits three
 * FreeTournaments is added, a receipt is mapped to that SKU, the app posts the purchase, and then
 * its inventory is reloaded. The test passes once the app counts three tournament entries and the
 * server holds nothing for the user under inventory.
 */
package com.renvifen.core.inventory;

import android.content.Context;

import com.cydero.server.ApiRoutes;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A subscription bought on the server counts in the app's inventory. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    /**
     * Kept in a field so that tearDown can stop the server this test started.
     */
    private GameServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBoughtSubscriptionIsHeld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        ApiRoutes.User me = TestServers.signIn(context, server, "Ann");
        JsonObject credit = new JsonObject();
        credit.addProperty("CommodityKey", "FreeTournaments");
        credit.addProperty("CategoryKey", "Subscriptions");
        credit.addProperty("Quantity", 3);
        credit.addProperty("ItemType", 0);
        JsonArray credits = new JsonArray();
        credits.add(credit);
        JsonObject product = new JsonObject();
        product.addProperty("IAPSku", "skeeball.goog.freetournaments");
        product.add("Credits", credits);
        ((JsonObject) server.state.get("products")).getAsJsonArray("1").add(product);
        StoreRoutes.receipts(server).put("receipt-1", "skeeball.goog.freetournaments");
        // The purchase as the app posts it after a paid app-store purchase, then the inventory.
        APIAsyncClient.run(new V3PurchaseCreateRequest(Enums.Store.GoogleCheckout, "receipt-1", null, null), DefaultHttpResponseHandler.INSTANCE);
        // An empty receipt table is taken as the sign that the server has handled the purchase.
        // Populating before that could fetch an inventory that lacks the new credit.
        TestServers.idleUntil(() -> StoreRoutes.receipts(server).isEmpty());
        InventoryManager.getInstance().populate(true);
        // The credit was keyed FreeTournaments on the server, so this wait passes only if the app
        // counts it under TournamentEntries, with the quantity 3 carried over.
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(CommodityKey.TournamentEntries) == 3);

        assertEquals(0, StoreRoutes.held(server, "inventory", me.userId).size());
    }
}
