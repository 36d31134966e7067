package com.renvifen.core.modules.scratchers;

import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.scratchers.api.Scratcher;
import com.renvifen.core.modules.scratchers.api.ScratcherGetRequest;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.GenericPurchasingManager;

import org.jetbrains.annotations.Nullable;

/**
 * Scratch-card rewards. A scratcher is an UnknownScratcher in the player's inventory; the server
 * hands out the player's next one, and its dialog reveals the prize it turns into.
 */
public class ScratcherManager {
    private static final ScratcherManager INSTANCE = new ScratcherManager();
    /** A scratcher is being fetched or its dialog shows. */
    private static boolean showing;
    private static boolean openBeforeInventory;

    public interface ScratcherGoneListener {
        void onScratcherGone(boolean scratchersShown);
    }

    public static ScratcherManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowScratcher() {
        return InventoryManager.getInstance().getQuantity(CommodityKey.UnknownScratcher) > 0;
    }

    /**
     * Whether an app open offers a scratcher now. An open that came before the inventory loaded
     * is honoured at the first check after it has.
     */
    public boolean shouldShowScratcher(boolean fireOpen) {
        if (!InventoryManager.getInstance().inventoryIsReady()) {
            openBeforeInventory |= fireOpen;
            return false;
        }
        fireOpen |= openBeforeInventory;
        openBeforeInventory = false;
        return fireOpen && shouldShowScratcher();
    }

    public void fetchAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source) {
        fetchAndShow(activity, purchasingManager, source, null);
    }

    /**
     * Fetches the player's next scratcher and shows it. The listener hears when its dialog closes,
     * or at once that none was shown when the server has none or one already shows.
     */
    public void fetchAndShow(final BaseActivity activity, GenericPurchasingManager purchasingManager, String source, @Nullable final ScratcherGoneListener listener) {
        if (showing) {
            if (listener != null) {
                listener.onScratcherGone(false);
            }
            return;
        }
        showing = true;
        APIAsyncClient.run(new ScratcherGetRequest(), new TypedAsyncHttpResponseHandler<Scratcher>(new TypeToken<APIResponse<Scratcher>>() {}) {
            @Override
            public void onSuccess(APIResponse<Scratcher> response) {
                new ScratcherDialogBuilder(activity, response.getData())
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                gone(listener, true);
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(APIResponse<Scratcher> response) {
                gone(listener, false);
            }

            @Override
            public void onError(Throwable error) {
                gone(listener, false);
            }
        });
    }

    /**
     * Shows the scratcher just bought: the player's next one.
     */
    public void getAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source, boolean fromStore) {
        fetchAndShow(activity, purchasingManager, source, null);
    }

    private static void gone(@Nullable ScratcherGoneListener listener, boolean shown) {
        showing = false;
        if (listener != null) {
            listener.onScratcherGone(shown);
        }
    }
}
