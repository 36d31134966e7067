/*
 * Tests how the promotion controller fetches promotions from the server and shows them as dialogs
 * on entering activities. start signs a player in and registers one promotion with a single step
 * and a single response, and sync then runs PromoController.onCreate and waits until it no longer
 * blocks for its sync. The tests check that the dialog is shown once, that after a cold start it
 * appears on the first resume following the sync, and that a sale response leads through the store
 * to a purchase sent with the promo sale context bit.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydero.server.GameServer;
import com.cydero.server.HomeRoutes;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.help.HelpActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.store.StoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoControllerTest {
    private GameServer server;

    @After
    public void tearDown() {
        // Stops the server that start created; every test calls start first.
        server.stop();
    }

    /** The server with a signed-in player and an app-entry promotion offering the given answer. */
    private void start(JsonObject response) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        TestServers.signIn(context, server, "Ann");
        JsonObject step = new JsonObject();
        step.addProperty("DisplayType", 0);
        step.addProperty("Name", "sale");
        step.addProperty("Title", "Big sale");
        step.addProperty("Message", "All coins half price");
        JsonObject promo = new JsonObject();
        promo.addProperty("DisplayPoint", 10);
        promo.addProperty("MessageId", "m1");
        promo.addProperty("PromoId", 7);
        // The promotion carries exactly one step and one response, and the response is the one the
        // caller built.
        promo.add("Steps", array(step));
        promo.add("Responses", array(response));
        HomeRoutes.promotions(server).add(promo);
    }

    /**
     * Builds a response with the given ActionType and Label; callers add ActionParams when the
     * action needs them.
     */
    private static JsonObject response(int actionType, String label) {
        JsonObject response = new JsonObject();
        response.addProperty("ActionType", actionType);
        response.addProperty("Label", label);
        return response;
    }

    private static void sync() throws Exception {
        PromoController.onCreate();
        // shouldBlockForSync is polled with a no-op callback, and it returns false once the
        // controller's sync has finished.
        TestServers.idleUntil(() -> !PromoController.shouldBlockForSync(() -> { }));
    }

    @Test
    public void promotionFromServerIsShownOnce() throws Exception {
        start(response(0, "Later"));
        sync();

        // The first activity to set up after the sync shows the promotion.
        Robolectric.buildActivity(HelpActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A second activity shows nothing new: still one shown dialog, and the same latest dialog
        // as before.
        Robolectric.buildActivity(HelpActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    /** The splash takes the new session's open before the start-up sync ends; home honours it. */
    @Test
    public void aColdStartsPromotionShowsAtTheFirstResumeAfterTheSync() throws Exception {
        start(response(0, "Later"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the clock 1.1 s lets the splash's delayed work run, so it has started the next
        // activity when the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // The home screen is built before the sync ends, so the test waits for the sync and then
        // pauses and resumes home to reach the first resume after it.
        TestServers.idleUntil(() -> !PromoController.shouldBlockForSync(() -> { }));
        home.pause().resume();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The dialog's message is the step's Message text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("All coins half price", message.getText().toString());
    }

    @Test
    public void aSaleOpensTheStoreOnItsItemAndBuysItInTheSaleContext() throws Exception {
        String sku = "skeeball.goog.straightshot.3";
        // The test expects ActionType 1 with a Sku parameter to open the store on that item.
        JsonObject sale = response(1, "Buy");
        JsonObject params = new JsonObject();
        params.addProperty("Sku", sku);
        sale.add("ActionParams", params);
        start(sale);
        sync();
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        final AdapterView<?> items = store.findViewById(R.id.storeItems);
        TestServers.idleUntil(() -> items.getAdapter().getCount() > 0);
        // The store opened from the sale lists only the one item named by the Sku.
        assertEquals(1, items.getAdapter().getCount());

        // The server is told the receipt belongs to this Sku, and the billing hook is given a paid
        // purchase with that receipt, so tapping the item completes a purchase.
        StoreRoutes.receipts(server).put("receipt-1", sku);
        BillingClient.paidPurchase = new Purchase("receipt-1", "signature", "token-1");
        items.getAdapter().getView(0, null, items).performClick();
        TestServers.idleUntil(() -> server.calls.stream().anyMatch(c -> c.path.equals("v3/purchases")));

        // Reads the Context from the body of the first purchase call; it is a bit set, so the
        // check masks it with the PROMO_SALE value and puts the hex form in the failure message.
        int context = server.calls.stream().filter(c -> c.path.equals("v3/purchases")).findFirst().get().body.get("Context").getAsInt();
        assertTrue(Integer.toHexString(context), (context & Enums.IapContext.PROMO_SALE.getValue()) != 0);
    }

    /**
     * Wraps a single object in a new JSON array.
     */
    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
