package com.renvifen.core.modules.scratchers;

import android.content.DialogInterface;

import com.google.mygson.reflect.TypeToken;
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

    public interface ScratcherGoneListener {
        void onScratcherGone(boolean scratchersShown);
    }

    public static ScratcherManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowScratcher() {
        return InventoryManager.getInstance().getQuantity(CommodityKey.UnknownScratcher) > 0;
    }

    public void fetchAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source) {
        fetchAndShow(activity, purchasingManager, source, null);
    }

    /**
     * Fetches the player's next scratcher and shows it. The listener hears when its dialog closes,
     * or at once that none was shown when the server has none.
     */
    public void fetchAndShow(final BaseActivity activity, GenericPurchasingManager purchasingManager, String source, @Nullable final ScratcherGoneListener listener) {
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
        if (listener != null) {
            listener.onScratcherGone(shown);
        }
    }
}
