package com.renvifen.core.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydero.server.GameServer;
import com.cydero.server.StoreRoutes;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        TestServers.idleUntil(() -> items.getAdapter().getCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersSupplyItemsForMoney() {
        View row = items.getAdapter().getView(2, null, items);
        TextView title = (TextView) row.findViewById(R.id.titleTextView);
        TextView price = (TextView) row.findViewById(R.id.priceTextView);
        assertEquals("STRAIGHT SHOT", title.getText().toString());
        assertEquals("$0.99", price.getText().toString());
    }

    @Test
    public void buyingWithMoneyEndsUnpaidAndCreditsNothing() throws Exception {
        items.getAdapter().getView(0, null, items).performClick();
        String cancelled = RuntimeEnvironment.getApplication().getString(R.string.purchasing_cancelled);
        TestServers.idleUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));

        for (GameServer.Call call : server.calls) {
            assertTrue(!call.path.equals("v3/purchases"));
        }
        assertTrue(StoreRoutes.inventoryOf(server, userId).isEmpty());
    }
}
