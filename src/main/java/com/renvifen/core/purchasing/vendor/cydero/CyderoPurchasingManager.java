/*
 * Buys with game currency by posting a V3PurchaseCreateRequest to the game server instead of
 * calling an outside store. The base class's purchase reaches onPurchase, which sends the request.
 * On success, the response's inventory and gift lines go into InventoryManager, one change notice
 * follows, and onPurchaseCredited hands the bought products to the listener. Failures reach the
 * listener's onError, with the server's code and message when the answer has them. initialize must
 * run first, since it stores the listener every callback uses.
 */
package com.renvifen.core.purchasing.vendor.cydero;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;

import java.util.List;

/**
 * Buys with the game's own currency (coins, stars): the server takes the price from the
 * inventory and credits the product, or refuses with its error (e.g. 15011, not enough stars).
 */
public class CyderoPurchasingManager extends GenericPurchasingManager {
    private GenericPurchasingListener listener;
    /**
     * The commodity of the latest purchase call; onPurchase reads its SKU from here.
     */
    private StoreCommodity commodity;

    @Override
    public void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener) {
        this.listener = listener;
        listener.onPurchasingSupported(true);
    }

    @Override
    public void destroy() {
    }

    /**
     * The server knows the product by its catalogue SKU, which onPurchase gets converted.
     */
    @Override
    public void purchase(StoreCommodity commodity) {
        // Stored before the super call, because onPurchase, reached through it, takes the SKU from
        // this field and not from its own argument.
        this.commodity = commodity;
        super.purchase(commodity);
    }

    @Override
    protected void onPurchase(String iapSku) {
        // The receipt slot carries the catalogue SKU itself; signature and user id are null
        // because no outside store signs this purchase.
        V3PurchaseCreateRequest request = new V3PurchaseCreateRequest(Enums.Store.Unknown, commodity.getIapSku(), null, null);
        // Copies the base class's context value onto the request, where it is sent as the exposed
        // context field.
        request.setContext(getContext());
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(
                new TypeToken<APIResponse<V3PurchaseCreateResponse>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<V3PurchaseCreateResponse> content) {
                V3PurchaseCreateResponse data = content.getData();
                InventoryManager inventoryManager = InventoryManager.getInstance();
                // All inventory and gift lines are written before the single
                // notifyInventoryChanged below, so observers are told once, after the whole
                // update.
                for (InventoryLineItem item : data.getInventory()) {
                    inventoryManager.setCommodity(item);
                }
                for (InventoryLineItem item : data.getGifts()) {
                    inventoryManager.setGift(item);
                }
                inventoryManager.notifyInventoryChanged();
                // The SKU sent as receipt data comes back as the receipt id; this class's
                // onPurchaseCredited does not use it.
                onPurchaseCredited(request.getStoreReceiptData(), data.getPurchases());
            }

            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> content) {
                // An answer with an error body passes its code and message on; a missing answer or
                // missing error gives the bare onError.
                if (content != null && content.getError() != null) {
                    listener.onError(content.getError().getCode(), content.getError().getMessage());
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A transport error has no server error to pass on, so the listener gets the bare
                // call.
                listener.onError();
            }
        });
    }

    /**
     * There is no store receipt to acknowledge here, unlike the Amazon and Google managers, so the
     * only step is telling the listener.
     */
    @Override
    protected void onPurchaseCredited(String receiptData, List<StoreCommodity> purchases) {
        listener.onSuccess(purchases);
    }

    /**
     * Nothing is restored for game-currency purchases.
     */
    @Override
    public void restorePurchases() {
    }
}
