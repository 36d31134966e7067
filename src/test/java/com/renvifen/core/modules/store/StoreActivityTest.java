/*
 * Tests the store screen against an in-process server whose catalogue yields five rows. The tests
 * check how a money-priced item is shown, that an unpaid money purchase ends with a cancel toast
 * and leaves no purchase call or inventory, that a paid bundle is credited and leads to the
 * gifting dialog, and that a recycled row view resets its purchase button's background. openStore
 * starts the server, signs in and waits for all five rows before each test; tearDown stops the
 * server.
 */
package com.renvifen.core.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.widgets.ComplexShiftingButtonLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private GameServer server;
    private long userId;
    private AdapterView<?> items;

    @Before
    public void openStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = TestServers.start(context);
        userId = TestServers.signIn(context, server, "Ann").userId;
        Activity store = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder(Intents.STORE_VIEW).toIntent()).setup().get();
        items = (AdapterView<?>) store.findViewById(R.id.storeItems);
        // Tests reach rows 0, 2 and 4 by index, so they rely on the list holding exactly these
        // five.
        TestServers.idleUntil(() -> items.getAdapter().getCount() == 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersSupplyItemsForMoney() {
        View row = items.getAdapter().getView(2, null, items);
        TextView title = row.findViewById(R.id.titleTextView);
        TextView price = row.findViewById(R.id.priceTextView);
        assertEquals("STRAIGHT SHOT", title.getText().toString());
        assertEquals("$0.99", price.getText().toString());
    }

    @Test
    public void buyingWithMoneyEndsUnpaidAndCreditsNothing() throws Exception {
        // No receipt is registered on the server here; the test waits until the purchase flow
        // shows the cancelled toast.
        items.getAdapter().getView(0, null, items).performClick();
        String cancelled = RuntimeEnvironment.getApplication().getString(R.string.purchasing_cancelled);
        TestServers.idleUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));

        // Every recorded request is checked, so any call to the purchases path fails the test.
        for (GameServer.Call call : server.calls) {
            assertTrue(!call.path.equals("v3/purchases"));
        }
        assertTrue(StoreRoutes.held(server, "inventory", userId).isEmpty());
    }

    @Test
    public void aPaidBundleCreditsItAndOffersItsGifts() throws Exception {
        // The server maps this receipt id to the giftpack product, and the Purchase below carries
        // the same id so the two can be matched.
        StoreRoutes.receipts(server).put("receipt-1", "skeeball.goog.giftpack");
        BillingClient.paidPurchase = new Purchase("receipt-1", "signature", "token-1");
        items.getAdapter().getView(4, null, items).performClick();
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.headerText);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gifting_title), header.getText().toString());
        // 3 StraightShot in inventory and 1 MultiBall in gifts are what the server credits for
        // that product.
        assertEquals(3, (int) StoreRoutes.held(server, "inventory", userId).get("StraightShot"));
        assertEquals(1, (int) StoreRoutes.held(server, "gifts", userId).get("MultiBall"));
    }

    @Test
    public void aPricedRowReusedFromABundleCreditLooksUnpressedAgain() {
        // The bundle's first credit gives a row whose button starts with the pressed drawable as
        // its background.
        StoreCommodity credit = ((StoreCommodity) items.getAdapter().getItem(4)).getCredits().get(0);
        RowView.RowViewProvider rows = new RowView.RowViewProvider();
        LayoutInflater inflater = LayoutInflater.from(items.getContext());
        RowView row = rows.typedRecycle(inflater, null, items, credit);
        ComplexShiftingButtonLinearLayout button = (ComplexShiftingButtonLinearLayout) row.getPurchaseButton();
        assertSame(button.getPressedDrawable(), button.getBackground());

        // Recycles the same RowView for the priced item in row 2; the same button object is then
        // checked, so the recycle itself must reset it.
        rows.typedRecycle(inflater, row, items, (StoreCommodity) items.getAdapter().getItem(2));

        assertNotSame(button.getPressedDrawable(), button.getBackground());
        assertSame(button.getUnpressedDrawable(), button.getBackground());
    }
}
