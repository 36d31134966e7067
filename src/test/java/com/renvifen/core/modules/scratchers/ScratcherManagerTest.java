/*
 * Tests when the scratcher dialog is offered and what happens when its prize is revealed, using a
 * local server whose per-user inventory map the tests change directly. forgetCaches clears the
 * static inventory and store caches before and after each test, so each run loads them fresh from
 * the server. Cold-start tests go from the launcher through the splash to home with
 * openHomeOnceTheInventoryHolds, and shownScratcher waits for the dialog and checks its header.
 * save draws the dialog into a PNG, and native graphics mode is what gives the drawing real
 * pixels.
 */
package com.renvifen.core.modules.scratchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.scratchers.api.ScratcherGetRequest;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.purchasing.StoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratcherManagerTest {
    /**
     * Application context used to start the server, sign in and read strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private GameServer server;
    /**
     * The server's inventory for the signed-in player, keyed by commodity name; entries put here
     * are what the app loads.
     */
    private Map<String, Integer> held;

    @Before
    public void setUp() throws Exception {
        // The caches are cleared before the server starts, so nothing from an earlier test is in
        // memory when the first request goes out.
        forgetCaches();
        server = TestServers.start(app);
        held = StoreRoutes.held(server, "inventory", TestServers.signIn(app, server, "Ann").userId);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The billing hook is static, so it is cleared to keep a purchase from being handed to the
        // next test.
        BillingClient.paidPurchase = null;
        forgetCaches();
    }

    /** A new process: no inventory or store loaded by an earlier test. */
    private static void forgetCaches() throws Exception {
        // Reflection sets the static InventoryManager instance and StoreHelper cacheDate to null,
        // which makes both reload on next use.
        Field inventory = InventoryManager.class.getDeclaredField("instance");
        inventory.setAccessible(true);
        inventory.set(null, null);
        Field store = StoreHelper.class.getDeclaredField("cacheDate");
        store.setAccessible(true);
        store.set(null, null);
    }

    @Test
    public void aColdStartOffersAScratcherOnHomeWhoseRevealedPrizeIsCredited() throws Exception {
        held.put("UnknownScratcher", 2);
        // Two scratchers are held before start-up, so home has one to offer.
        openHomeOnceTheInventoryHolds(CommodityKey.UnknownScratcher, 2);

        Dialog dialog = shownScratcher();
        // Saves the unrevealed dialog as ScratcherDialog.png before the button is clicked.
        save(dialog, "ScratcherDialog");
        Button button = button(dialog.getWindow().getDecorView());
        // The first button click reveals the prize; the text changes once the server has answered,
        // so the test polls for the formatted prize string of 50 Coins.
        button.performClick();
        TextView text = dialog.findViewById(R.id.scratcherText);
        String won = app.getString(R.string.scratcher_prize, 50, "Coins");
        TestServers.idleUntil(() -> won.equals(text.getText().toString()));
        save(dialog, "ScratcherDialogRevealed");
        // The server now holds one scratcher fewer, 2 minus 1, and 50 coins.
        assertEquals(1, (int) held.get("UnknownScratcher"));
        assertEquals(50, (int) held.get("Coins"));
        // The client inventory is updated asynchronously, so the test polls until it holds 50
        // coins before it checks the scratcher count.
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(CommodityKey.Coins) == 50);
        assertEquals(1, InventoryManager.getInstance().getQuantity(CommodityKey.UnknownScratcher));

        // After the reveal, the same button closes the dialog.
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoScratcherNothingIsOffered() throws Exception {
        held.put("Coins", 10);
        openHomeOnceTheInventoryHolds(CommodityKey.Coins, 10);

        // Not asked for (any request made has either not been answered yet, or reached the server).
        assertFalse(APIAsyncClient.isRunning(ScratcherGetRequest.class));
        for (GameServer.Call call : server.calls) {
            assertFalse(call.path.startsWith("v3/scratchers"));
        }
        // No dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theListenerHearsWhetherAScratcherWasShownWhenItIsGone() throws Exception {
        BaseActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final List<Boolean> gone = new ArrayList<Boolean>();
        ScratcherManager.ScratcherGoneListener listener = new ScratcherManager.ScratcherGoneListener() {
            @Override
            public void onScratcherGone(boolean scratchersShown) {
                gone.add(scratchersShown);
            }
        };
        // With no scratcher held, the listener is called once with false and no dialog is shown.
        ScratcherManager.getInstance().fetchAndShow(home, home.getPurchasingManager(), "PVP", listener);
        TestServers.idleUntil(() -> gone.size() == 1);
        assertEquals(false, gone.get(0));
        assertNull(ShadowDialog.getLatestDialog());

        // After a scratcher is added on the server, the same fetch shows the dialog, and
        // dismissing it calls the listener with true.
        held.put("UnknownScratcher", 1);
        ScratcherManager.getInstance().fetchAndShow(home, home.getPurchasingManager(), "PVP", listener);
        shownScratcher().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), gone);
    }

    @Test
    public void aScratcherBoughtInTheStoreIsShown() throws Exception {
        // A pack of the store's that also holds a scratcher.
        JsonObject product = new JsonParser().parse("{\"CommodityKey\": \"StraightShot\", \"CategoryKey\": \"PowerUps\", \"Quantity\": 3, "
                + "\"IAPSku\": \"skeeball.goog.straightshot.scratcher\", \"Name\": \"3 StraightShot\", \"DenominationCommodityKey\": \"USD\", "
                + "\"Price\": 1.99, \"SortOrder\": 80, \"IsConsumable\": true, \"Credits\": ["
                + "{\"CommodityKey\": \"StraightShot\", \"CategoryKey\": \"PowerUps\", \"Quantity\": 3, \"ItemType\": 0, \"Metadata\": {}}, "
                + "{\"CommodityKey\": \"UnknownScratcher\", \"CategoryKey\": \"Scratchers\", \"Quantity\": 1, \"ItemType\": 0, \"Metadata\": {}}]}").getAsJsonObject();
        ((JsonObject) server.state.get("products")).getAsJsonArray("1").add(product);
        StoreRoutes.receipts(server).put("receipt-s", "skeeball.goog.straightshot.scratcher");
        BillingClient.paidPurchase = new Purchase("receipt-s", "signature", "token-s");

        Activity store = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        AdapterView<?> items = store.findViewById(R.id.storeItems);
        // The store is expected to list six items once the added pack is in, and the test taps the
        // row at index 5 as that pack.
        TestServers.idleUntil(() -> items.getAdapter().getCount() == 6);
        items.getAdapter().getView(5, null, items).performClick();

        shownScratcher();
        // Buying the pack shows the scratcher dialog, and the server holds the one scratcher from
        // the credits.
        assertEquals(1, (int) held.get("UnknownScratcher"));
    }

    /** A cold start: the app from its launcher, whose open comes before the inventory loads, to home. */
    private void openHomeOnceTheInventoryHolds(CommodityKey key, int quantity) throws Exception {
        // The launcher intent of the app's own package, as the system would send on a cold start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The test waits for the inventory to hold the given quantity before advancing the clock,
        // so home opens with the inventory already loaded.
        TestServers.idleUntil(() -> InventoryManager.getInstance().getQuantity(key) == quantity);
        // Advancing 1.1 s lets the splash's delayed start of the next activity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        // The splash is paused, as when the next activity covers it, and the started activity is
        // then built from its own intent by class name rather than assumed to be home.
        splash.pause();
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    private Dialog shownScratcher() throws Exception {
        // Waits until the latest dialog exists and is showing, then requires its header to be the
        // scratcher title, so any other dialog fails the test.
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView header = dialog.findViewById(R.id.headerText);
        assertEquals(app.getString(R.string.scratcher_title), header.getText().toString());
        return dialog;
    }

    /**
     * Depth-first search of the view tree for the first Button: a view that is a Button is
     * returned, otherwise children are searched in order until one yields a Button, and null
     * results when no Button is found.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        Button found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = button(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static void save(Dialog dialog, String name) throws Exception {
        // Runs pending layout work so the decor view has its size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        // Each side is at least 1 because creating a bitmap with a zero width or height throws; a
        // view that has not been laid out yet still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG is written to target/screens under the given name, and the directory is created
        // if it is missing.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
