/*
 * Tests buying an item for Coins through CyderoPurchasingManager against a local game server.
 * setUp starts the server, signs Ann in and keeps her server-side inventory map in held. It
 * initializes the manager with a listener that records each callback as a string, then waits until
 * the store's items have loaded. Each test sets Ann's Coins and calls buyStraightShotForCoins,
 * which loads the client inventory, buys one item by SKU and waits for the first outcome. The test
 * then compares the outcome, the server's held counts and the client's quantities.
 */
package com.renvifen.core.purchasing.vendor.cydero;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CyderoPurchasingManagerTest {
    private GameServer server;
    /**
     * Ann's holdings as the server keeps them. Tests write Coins here before buying and read it
     * afterwards to see what was charged and credited.
     */
    private Map<String, Integer> held;
    /**
     * Every listener callback appends here, so once the load marker is removed, outcome.get(0) is
     * the purchase result.
     */
    private final List<String> outcome = new ArrayList<String>();
    private final CyderoPurchasingManager manager = new CyderoPurchasingManager();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        held = StoreRoutes.held(server, "inventory", TestServers.signIn(context, server, "Ann").userId);
        manager.initialize(null, null, new GenericPurchasingListener() {
            public void onPurchasingSupported(boolean supported) {
            }

            public void onSuccess(List<StoreCommodity> commodities) {
                outcome.add("bought " + commodities.get(0).getCommodityKey().getKey());
            }

            public void onError() {
                outcome.add("error");
            }

            public void onError(int code, String message) {
                outcome.add("error " + code);
            }

            public void onCancel() {
                outcome.add("cancel");
            }
        });
        StoreHelper.getItems(new StoreListener() {
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                outcome.add("loaded");
            }
        });
        // remove returns true only once "loaded" is present, and removing it leaves outcome empty
        // for the purchase.
        TestServers.idleUntil(() -> outcome.remove("loaded"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As from the store: with the inventory loaded, so that no load is left to answer after the purchase. */
    private void buyStraightShotForCoins() throws Exception {
        // Any inventory request already running must finish before the new load starts.
        TestServers.idleUntil(() -> !APIAsyncClient.isRunning(InventoryGetRequest.class));
        InventoryManager.getInstance().populate(true);
        // The client must hold the same Coins as the server before buying.
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(CommodityKey.Coins) == held.get("Coins"));
        manager.purchase(new CommodityFetcher().withSkus("skeeball.coins.straightshot.1").getSingle());
        // The wait ends at the first callback, success or error.
        TestServers.idleUntil(() -> !outcome.isEmpty());
    }

    @Test
    public void buyingWithCoinsThroughTheServerCreditsTheInventory() throws Exception {
        held.put("Coins", 80);
        buyStraightShotForCoins();

        assertEquals("bought StraightShot", outcome.get(0));
        // 80 − 30 = 50, so the item costs 50 Coins and one StraightShot is credited on the server
        // and in the client.
        assertEquals(30, (int) held.get("Coins"));
        assertEquals(1, (int) held.get("StraightShot"));
        assertEquals(30, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        assertEquals(1, InventoryManager.getInstance().getQuantity(new CommodityKey("StraightShot")));
    }

    @Test
    public void tooFewCoinsReportTheServersCodeAndCreditNothing() throws Exception {
        held.put("Coins", 20);
        buyStraightShotForCoins();

        // 20 Coins is below the 50-Coin price. The server's code 15011 reaches onError(code,
        // message), and the server's held map is left as it was.
        assertEquals("error 15011", outcome.get(0));
        assertEquals(20, (int) held.get("Coins"));
        assertEquals(null, held.get("StraightShot"));
    }
}
