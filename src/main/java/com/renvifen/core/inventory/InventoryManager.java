/*
 * Keeps one process-wide, in-memory copy of the user's inventory and gifts, keyed by CommodityKey,
 * and sends credit and debit requests to the server. getInstance creates the instance lazily and,
 * when credentials exist, calls populate, which fetches only if forced or if the data is older
 * than a minute. The response handler merges valid subscriptions into the items, queues
 * predownloads, replaces gifts and inventory, re-adds the default theme item and stamps
 * lastUpdate. setCommodities arms a timer that forces a refresh at the earliest recharge time, and
 * changes are announced as events on the application's event bus. Static helpers delete downloaded
 * assets, optionally after a confirmation dialog.
 */
package com.renvifen.core.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Pair;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.FileUtils;
import com.cydero.utils.network.ContentDownloader;
import com.cydero.utils.network.NetworkUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.inventory.metadata.GenericDownloadableMetadata;
import com.renvifen.core.skins.SkinManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Flags;
import com.renvifen.core.util.config.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class InventoryManager {
    /**
     * populate skips the server while the last successful update is younger than this one-minute
     * age, unless it is forced.
     */
    private static final long MAX_CACHE_AGE = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Created on first use by getInstance.
     */
    private static InventoryManager instance;

    /**
     * Downloaders queued by downloadContentIfNecessary while a server response is handled, then
     * removed one at a time by startDownload.
     */
    List<ContentDownloader> queue = new ArrayList<ContentDownloader>();

    /**
     * Cleared and rebuilt on each successful fetch. Local adjustments write into it between
     * fetches.
     */
    private ConcurrentHashMap<CommodityKey, InventoryLineItem> inventory = new ConcurrentHashMap<CommodityKey, InventoryLineItem>();
    /**
     * Replaced wholesale on each successful fetch. setGift adds single entries in between.
     */
    private ConcurrentHashMap<CommodityKey, InventoryLineItem> gifts = new ConcurrentHashMap<CommodityKey, InventoryLineItem>();
    /**
     * Time of the last successful fetch. While it is null the inventory counts as not ready and
     * populate always fetches.
     */
    private Date lastUpdate = null;

    public void setGift(InventoryLineItem gift) {
        // ConcurrentHashMap rejects null keys, so a gift with no commodity key makes this put
        // throw NullPointerException.
        gifts.put(gift.getCommodityKey(),gift);
    }

    /**
     * Every call with credentials runs populate(false), not just the first call, so each access
     * rechecks the cache age and may start a fetch.
     */
    public static InventoryManager getInstance() {
        if (instance == null) {
            instance = new InventoryManager();
        }

        if (Preferences.haveCredentials()) {
            instance.populate(false);
        }

        return instance;
    }

    /**
     * Gson type token carrying the full generic type, so the response handler can deserialize
     * APIResponse<InventoryGetResponse>.
     */
    private TypeToken<APIResponse<InventoryGetResponse>> TOKEN = new TypeToken<APIResponse<InventoryGetResponse>>() {};
    /**
     * Only one pending refresh timer is kept. setCommodities cancels the old one before it arms a
     * new one.
     */
    private CountDownTimer timer;

    private InventoryManager() {
        // The default items are seeded here, so the default theme is present before any fetch and
        // even without credentials.
        setDummyItems();
    }

    private void setDummyItems() {
        // this should reflect some set of "not-acquired-on-backend" inventory
        // items that we might want to persist locally. here, that's the
        // Default theme item.
        if (Application.getInstance().getResources().getBoolean(R.bool.skins_enabled)) {
            InventoryLineItem item = new InventoryLineItem();
            item.setCommodityKey(SkinManager.DEFAULT_KEY);
            item.setQuantity(1);
            item.setCommodityName("Default Theme");
            // put overwrites an entry with the same key. After a fetch this runs after
            // setCommodities, so the local default item replaces any server item with the default
            // key.
            inventory.put(item.getCommodityKey(), item);
        }

    }

    public boolean inventoryIsReady() {
        // Only a completed fetch counts. The seeded default item alone does not make the inventory
        // ready.
        return lastUpdate != null;
    }



    public List<InventoryLineItem> getCommodities() {
        final Collection<InventoryLineItem> commoditiesCollection = inventory.values();
        ArrayList<InventoryLineItem> result;
        try {
            // The values are copied into a new list. If the copy throws NoSuchElementException,
            // the caller gets an empty list instead of the exception.
            result = new ArrayList<InventoryLineItem> (commoditiesCollection);
        } catch (NoSuchElementException e) {
            result = new ArrayList<InventoryLineItem> ();
        }
        return result;

    }

    /** Simple getter
     * Gets an InventoryLineItem from the InventoryManager (synchronously)
     * @param key The key of the commodity
     * @return The commodity with the specified key
     */
    public InventoryLineItem getCommodity(@NotNull CommodityKey key) {
        // Never returns null. A missing key yields a new item carrying only that key, and that
        // item is not stored in the map.
        InventoryLineItem c = inventory.get(key);

        if (c == null) {
            c = new InventoryLineItem();
            c.setCommodityKey(key);
        }

        return c;
    }

    public List<InventoryLineItem> getCommoditiesForCategory(@NotNull final CommodityCategoryKey categoryKey) {
        // This is a linear filter over all values. Because categoryKey.equals is called with each
        // item's category, items without a category never match.
        return FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(final InventoryLineItem inventoryLineItem) {
                return categoryKey.equals(inventoryLineItem.getCategoryKey());
            }
        } , inventory.values());
    }

    public InventoryLineItem getGift(@NotNull CommodityKey key) {
        // Same placeholder rule as getCommodity: a missing key returns an unstored item with only
        // the key set.
        InventoryLineItem c = gifts.get(key);

        if (c == null) {
            c = new InventoryLineItem();
            c.setCommodityKey(key);
        }

        return c;
    }

    @Deprecated
    public InventoryLineItem getCommodity(int id) {
        // Linear scan by numeric id, returning the first match in the map's unspecified iteration
        // order. If none matches, the result is a new item with only the id set and no key.
        for (InventoryLineItem lineItem : inventory.values()) {
            if (lineItem.getCommodityId() == id) {
                return lineItem;
            }
        }

        InventoryLineItem lineItem = new InventoryLineItem();
        lineItem.setCommodityId(id);
        return lineItem;
    }

    /**
     * Exactly one of these methods is called for each lookup made with getCommodityWithHandler.
     */
    public static interface GetCommodityHandler {
        void onSuccess(InventoryLineItem lineItem);
        void onMissingCommodity();
        void onMissingInventory();
    }

    /** Inventory Manager getter
     * Gets an InventoryLineItem from the InventoryManager (asynchronously)
     * @param key The key of the commodity
     * @param getCommodityHandler The callback object. If inventory is not ready, onMissingInventory is called
     */
    public void getCommodityWithHandler(@NotNull CommodityKey key, @NotNull GetCommodityHandler getCommodityHandler) {
        // @NotNull is not enforced at runtime, so a null handler is rejected explicitly here.
        if (getCommodityHandler == null) {
            throw new IllegalArgumentException("getCommodityHandler must not be null");
        }
        // The handler is invoked on the caller's thread before this method returns. No request is
        // started when the inventory is not ready.
        if (!inventoryIsReady()) {
            getCommodityHandler.onMissingInventory();
        } else {
            // Unlike getCommodity, no placeholder is made here: a key that is not stored goes to
            // onMissingCommodity.
            InventoryLineItem commodity = inventory.get(key);
            if (commodity == null) {
                getCommodityHandler.onMissingCommodity();
            } else {
                getCommodityHandler.onSuccess(commodity);
            }
        }
    }

    public static interface GetQuantityHandler {
        void onSuccess(int quantity);
        void onMissingCommodity();
        void onMissingInventory();
    }

    public int getQuantity(CommodityKey key) {
        InventoryLineItem inventoryLineItem = getCommodity(key);
        // Returns the stored quantity. For an unknown key it returns the quantity of the fresh
        // placeholder that getCommodity builds.
        return inventoryLineItem == null ? 0 : inventoryLineItem.getQuantity();
    }

    /** Inventory Manager getter
     * Gets the quantity of an InventoryLineItem from the InventoryManager (asynchronously)
     * @param key The key of the commodity
     * @param getQuantityHandler The callback object
     */
    public void getQuantityWithHandler(CommodityKey key, @NotNull final GetQuantityHandler getQuantityHandler) {
        if (getQuantityHandler == null) {
            throw new IllegalArgumentException("getQuantityHandler must not be null");
        }
        // Adapter that forwards each commodity outcome to the matching quantity callback, passing
        // on only the quantity on success.
        GetCommodityHandler getCommodityHandler = new GetCommodityHandler() {
            @Override
            public void onSuccess(InventoryLineItem commodity) {
                int quantity = commodity.getQuantity();
                getQuantityHandler.onSuccess(quantity);
            }

            @Override
            public void onMissingCommodity() {
                getQuantityHandler.onMissingCommodity();
            }

            @Override
            public void onMissingInventory() {
                getQuantityHandler.onMissingInventory();
            }
        };

        getCommodityWithHandler(key, getCommodityHandler);
    }


    public void setCommodity(InventoryLineItem inventoryLineItem) {
        // Items without a key are dropped. For example, adjusting an id-only item that is not
        // stored changes nothing in the map.
        if (inventoryLineItem.getCommodityKey() != null) {
            inventory.put(inventoryLineItem.getCommodityKey(), inventoryLineItem);
        }
    }

    public void populate(boolean force) {
        populate(force, null);
    }

    public void populate(boolean force, @Nullable OnCompleteListener onCompleteListener) {
        // Neither this early return nor a fresh cache calls the listener. Only a started fetch can
        // report back to it.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping inventory update without credentials");
            return;
        }
        // Worked example: with force false and lastUpdate 30 s ago, nothing is sent; at 61 s ago,
        // a fetch starts.
        if (force || lastUpdate == null || (new Date().getTime() - lastUpdate.getTime() > MAX_CACHE_AGE)) {
            populateFromServer(onCompleteListener);
        }
    }

    /**
     * Merges into the map with put and does not clear it, so a full refresh must clear the
     * inventory first, as the response handler does.
     */
    public void setCommodities(List<InventoryLineItem> list) {
        if (list != null) {
            Date nextRefresh = null;
            for (InventoryLineItem c : list) {
                Date recharge = c.getNextRecharge();
                // Finds the earliest non-null recharge time. For recharges of null, in 5 min and
                // in 2 min, the first sets nextRefresh to null, the second sets it to 5 min, and
                // the third lowers it to 2 min.
                if (nextRefresh == null) {
                    nextRefresh = recharge;
                } else if (recharge != null && recharge.before(nextRefresh) ){
                    nextRefresh = recharge;
                }
                setCommodity(c);
            }

            notifyInventoryChanged();

            if (nextRefresh != null) {
                if (this.timer != null) {
                    this.timer.cancel();
                }

                // The duration is the time from now until that recharge. The one-second tick does
                // nothing, and only onFinish matters.
                this.timer = new CountDownTimer(nextRefresh.getTime() - new Date().getTime(), 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // A forced refresh bypasses the cache age, so the recharged quantities are
                        // fetched right away.
                        InventoryManager.this.populate(true);
                        InventoryManager.this.timer = null;
                    }
                };

                this.timer.start();

            }
        }
    }

    public void adjustLocalInventory(InventoryLineItem inventoryLineItem) {
        InventoryLineItem current;
        if (inventoryLineItem.getCommodityKey() != null) {
            // The key is preferred and the numeric id is the fallback. getCommodity returns the
            // stored item itself when one exists, so the quantity is changed on that object in
            // place.
            current = getCommodity(inventoryLineItem.getCommodityKey());
        } else {
            current = getCommodity(inventoryLineItem.getCommodityId());
        }
        // The quantity is a signed delta. For example, stored 5 with -2 gives 3.
        current.setQuantity(current.getQuantity() + inventoryLineItem.getQuantity());
        setCommodity(current);
        notifyInventoryChanged();
    }

    public void adjustLocalInventory(CommodityKey key, int quantity) {
        // For a key that is not stored, the placeholder gets the delta added and is then stored by
        // setCommodity.
        InventoryLineItem current = getCommodity(key);
        current.setQuantity(current.getQuantity() + quantity);
        setCommodity(current);
        notifyInventoryChanged();
    }

    /**
     * Unlike the single-item overload, this only talks to the server and leaves the local map
     * unchanged until the response arrives.
     */
    public void adjustInventory(final Collection<InventoryLineItem> inventoryLineItems, String referenceId) {



        if (inventoryLineItems == null || inventoryLineItems.isEmpty()) {
            Timber.w("adjustInventory called with nothing to credit");
            return;
        }

        BatchedRequestDto container = new BatchedRequestDto();
        UUID prev = null;

        final Predicate<InventoryLineItem> isNonzeroItemPredicate = new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(final InventoryLineItem inventoryLineItem) {
                return inventoryLineItem.getQuantity() != 0;
            }
        };
        // Items with zero quantity are dropped, and each remaining item is paired with the same
        // referenceId. For example, quantities 3, 0 and -1 with reference "r" become ("r", item3)
        // and ("r", item-1).
        List<Pair<String, InventoryLineItem>> referenceIdItemPairList = FP.partialMap(isNonzeroItemPredicate, FP.functionalSplit(FP.CONSTANT_FUNCTION.evaluate(referenceId), FP.IDENTITY_FUNCTION), inventoryLineItems);
        List<APIRequest> requestList = FP.map(COMMODITY_CREDIT_REQUEST_FUNCTION, referenceIdItemPairList);

        for (APIRequest request : requestList) {
            request.setHttpResponseHandler(DefaultHttpResponseHandler.INSTANCE);
            // Each request after the first is added with the id of the one before it, which chains
            // the requests in list order inside the container.
            if(prev == null) //first request
                prev = container.addRequest(request);
            else
                prev = container.addRequest(prev,request);
        }
        // add the success callback ourselves to the last request
        if (requestList.size() != 0) {
            // Only the last request's handler is replaced with the inventory-response handler. The
            // earlier requests keep the default handler.
            requestList.get(requestList.size()-1).setHttpResponseHandler(getResponseHandlerForListener(null));

            // The whole chain is sent as one batched request. If every item had zero quantity,
            // nothing is sent.
            APIAsyncClient.HTTP_CLIENT.enqueue(new BatchedRequest(container));
        }
    }

    public void adjustInventory(InventoryLineItem inventoryLineItem, String referenceId) {
        // The local change and its change event happen before the server call is made.
        adjustLocalInventory(inventoryLineItem);
        // Zero quantities are not filtered on this path, so a zero item is still sent, with ledger
        // type IN_GAME_USE.
        APIAsyncClient.run(COMMODITY_CREDIT_REQUEST_FUNCTION.evaluate(new Pair<String, InventoryLineItem>(referenceId, inventoryLineItem)), getResponseHandlerForListener(null));
    }

    /**
     * Credits the Facebook connect bonus.
     */
    public void facebookCredit() {
        Context context = Application.getContext();
        CommodityCreditRequest commodityCreditRequest = new CommodityCreditRequest();
        commodityCreditRequest.setCommodityId(Config.CURRENCY.getCommodityId());
        commodityCreditRequest.setMemo("NUF Facebook");
        // The bonus amount comes from a resource integer here, whereas the incentivized variant
        // reads it from a mutable setting. Neither variant adjusts the local map.
        commodityCreditRequest.setQuantity(context.getResources().getInteger(R.integer.login_facebook_inventory_incentive_quantity));
        commodityCreditRequest.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        commodityCreditRequest.setReferenceId("0");
        // The response is parsed as inventory data and, when data is present, replaces the local
        // inventory just as a fetch does.
        APIAsyncClient.run(commodityCreditRequest, getResponseHandlerForListener(null));
    }

    public void incentivizedFacebookCredit() {
        CommodityCreditRequest commodityCreditRequest = new CommodityCreditRequest();
        commodityCreditRequest.setCommodityId(Config.CURRENCY.getCommodityId());
        commodityCreditRequest.setMemo("NUF Facebook");
        commodityCreditRequest.setQuantity(Settings.getMutableInt(R.integer.ab_nuf_coin_award));
        commodityCreditRequest.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        commodityCreditRequest.setReferenceId("0");
        APIAsyncClient.run(commodityCreditRequest, getResponseHandlerForListener(null));
    }

    public void tutorialCredit() {
        Context context = Application.getContext();
        int amount = Settings.getMutableInt(R.integer.ab_nuf_coin_award);
        // set the _initialCoinsGranted property to the currency amount
        Application.getAnalytics().setProperty("_initialCoinsGranted", amount);
        Application.getAnalytics().log(Analytics.MIXPANEL_received_currency, new Params().put(Config.CURRENCY.getName(5), amount));

        CommodityCreditRequest commodityCreditRequest = new CommodityCreditRequest();
        commodityCreditRequest.setCommodityId(Config.CURRENCY.getCommodityId());
        commodityCreditRequest.setMemo(context.getResources().getString(R.string.first_game_created_currency_memo));
        commodityCreditRequest.setQuantity(amount);
        commodityCreditRequest.setLedgerEntryType(Enums.LedgerEntryType.TUTORIAL_FINISH_BONUS);
        commodityCreditRequest.setReferenceId("0");
        APIAsyncClient.run(commodityCreditRequest, getResponseHandlerForListener(null));
    }

    public void notifyInventoryChanged() {
        sendInventoryChangeEvent();
    }

    public void notifyInventoryChangeError() {
        sendInventoryStoreErrorEvent();
    }

    /**
     * This method wraps the InventoryGetRequest, and passes the results of the call to the specified OnCompleteListener
     */
    private void populateFromServer(@Nullable OnCompleteListener onCompleteListener) {
        // If an inventory request is already running, another one is sent only when the last
        // update is more than 120000 ms (two minutes) old. With no last update, none is sent, and
        // this call's listener is never notified.
        InventoryGetRequest inventoryGetRequest = new InventoryGetRequest();

        if (APIAsyncClient.isRunning(InventoryGetRequest.class)) {
            //if already running and last adjusted date exists, check if 2 mins has passed since last inventory update. If so, re-getInventory. Else do not.
            if ((lastUpdate != null )&& (new Date().getTime() - lastUpdate.getTime() > 120000)){
                APIAsyncClient.run(inventoryGetRequest, getResponseHandlerForListener(onCompleteListener));
            }
        } else {
            APIAsyncClient.run(inventoryGetRequest, getResponseHandlerForListener(onCompleteListener));
        }
    }

    /**
     * Binds TOKEN so every subclass deserializes inventory responses. The class is an inner class
     * so that it can reach the instance field.
     */
    private abstract class ResponseHandler extends TypedAsyncHttpResponseHandler<InventoryGetResponse> {
        protected ResponseHandler() {
            super(TOKEN);
        }
    }

    private ResponseHandler getResponseHandlerForListener(@Nullable final OnCompleteListener onCompleteListener) {
        return new ResponseHandler() {
            @Override
            public void onFailure(APIResponse<InventoryGetResponse> response) {
                // The listener is optional, and every callback checks it for null.
                if (onCompleteListener != null) {
                    onCompleteListener.onFailure(response.getStatusCode());
                }
            }

            @Override
            public void onSuccess(int statusCode, APIResponse<InventoryGetResponse> content) {
                InventoryGetResponse data = content.getData();
                // When the response has no data, nothing changes and the listener is not called.
                if (data != null) {
                    List<InventoryLineItem> inventoryItems = data.getItems();
                    // Valid subscriptions are appended to the items list taken from the response,
                    // so they are stored like ordinary items.
                    for (final SubscriptionItem item : data.getSubscriptions()) {

                        if (item.isValid()) {
                            // A valid subscription without a quantity counts as 1.
                            if (item.getQuantity() == 0) {
                                item.setQuantity(1);
                            }
                            inventoryItems.add(item);
                        }
                    }
                    // Downloads are queued before the map is rebuilt, and each item is checked for
                    // downloadable metadata.
                    for (InventoryLineItem inventoryItem : inventoryItems) {
                        downloadContentIfNecessary(inventoryItem);
                    }

                    startDownload();
                    // Gifts are cleared and refilled from the response, so gifts missing from the
                    // response disappear.
                    gifts.clear();
                    for (InventoryLineItem inventoryItem : data.getGifts()) {
                        gifts.put(inventoryItem.getCommodityKey(),inventoryItem);
                    }

                    // Clearing before setCommodities removes items absent from the response.
                    // Readers on other threads can see the map empty or partly filled until
                    // setDummyItems finishes.
                    inventory.clear();
                    setCommodities(inventoryItems);
                    setDummyItems();
                    // The timestamp is set only after the rebuild, so inventoryIsReady turns true
                    // once the data is in place.
                    lastUpdate = new Date();

                    if (onCompleteListener != null) onCompleteListener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (onCompleteListener != null) {
                    onCompleteListener.onError(error);
                }
            }
        };
    }

    private void startDownload() {
        // Downloads run one at a time. Each success or failure starts the next one, and the chain
        // stops when the queue is empty or Wi-Fi is off, leaving the rest queued for a later call.
        if (!queue.isEmpty() && NetworkUtils.isWifiOn(Application.getContext())) {
            final ContentDownloader downloader = queue.remove(0);

            downloader.acquire(new ContentDownloader.ContentDownloadListener() {
                @Override
                public void onFailure() {
                    startDownload();
                }

                @Override
                public void onDownloading() {
                }

                @Override
                public void onReceived(File file) {
                    startDownload();
                }
            });
        }
    }

    /**
     * A commodity id of 0 is treated as absent and is not set. A positive quantity gives
     * IN_GAME_BONUS, and zero or negative gives IN_GAME_USE; for example, -4 is sent as quantity
     * -4 with IN_GAME_USE.
     */
    private static final Function<Pair<String, InventoryLineItem>, APIRequest> COMMODITY_CREDIT_REQUEST_FUNCTION = new Function<Pair<String, InventoryLineItem>, APIRequest>(){
        @Override
        public APIRequest evaluate(final Pair<String, InventoryLineItem> stringInventoryLineItemPair) {
            String referenceId = stringInventoryLineItemPair.first;
            InventoryLineItem inventoryLineItem = stringInventoryLineItemPair.second;

            CommodityCreditRequest creditRequest = new CommodityCreditRequest();
            int id = inventoryLineItem.getCommodityId();
            if (id != 0) {
                creditRequest.setCommodityId(id);
            }
            creditRequest.setMemo(inventoryLineItem.getMemo());
            creditRequest.setQuantity(inventoryLineItem.getQuantity());
            creditRequest.setCommodityKey(inventoryLineItem.getCommodityKey());

            boolean isCredit = inventoryLineItem.getQuantity() > 0;
            creditRequest.setLedgerEntryType(isCredit ? Enums.LedgerEntryType.IN_GAME_BONUS : Enums.LedgerEntryType.IN_GAME_USE);

            creditRequest.setReferenceId(referenceId);

            return creditRequest.toAPIRequest();
        }
    };

    private void downloadContentIfNecessary(InventoryLineItem item) {
        // An item is queued only when predownloading is enabled, the metadata exists and is
        // remote, and the has_deleted_content flag is unset. Once cleanAllDownloads sets that
        // flag, nothing is predownloaded again.
        GenericDownloadableMetadata metadata = item.getMetadataAs(GenericDownloadableMetadata.class);
        // Check if we have a has_deleted_content flag. If we do, don't re-download any assets.
        boolean hasDeletedContent = Flags.getFlag(R.bool.has_deleted_content);

        if (!hasDeletedContent && Settings.getMutableBoolean(R.bool.predownloading_enabled) &&
                metadata != null && metadata.exists() && metadata.isRemote()) {

            ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(metadata.getContentUrl());
            // The downloader is configured with SHA-1 hashing.
            downloader.withHashingFunction(ContentDownloader.HashingFunction.SHA_1);
            queue.add(downloader);
        }
    }

    public static interface OnAssetsCleanedListener {
        void onAssetsCleaned();
    }


    /**
     * Marker types. Anonymous instances are posted, so subscribers match on these interfaces
     * rather than on a concrete class.
     */
    public static interface InventoryEvent {}
    public static interface InventoryChangeEvent extends InventoryEvent {}
    private void sendInventoryChangeEvent() {
        Application.getEventBus().post(new InventoryChangeEvent() {});
    }

    public static interface InventoryStoreErrorEvent extends InventoryEvent {}
    private void sendInventoryStoreErrorEvent() {
        Application.getEventBus().post(new InventoryStoreErrorEvent() {});
    }

    /** Deletes all downloaded assets in the system and marks the content as deleted
     *
     */
    public static void cleanAllDownloads() {
        try {
            // The flag is set before the deletion, so it stays set even if deleting the "unzipped"
            // directory under the files directory throws.
            Flags.setFlag(R.bool.has_deleted_content, true);
            FileUtils.delete(new File(Application.getContext().getFilesDir(), "unzipped"));
        } catch (IOException e) {
            Timber.e(e, "IO exception");
        }
    }

    /**
     * Asks the user to confirm before deleting all downloaded assets
     * @param context
     */
    public static void promptToCleanAllDownloads(Context context, @Nullable final OnAssetsCleanedListener listener) {
        // Only the positive button deletes, on the UI thread, before the optional listener is
        // called. Cancel just dismisses the dialog, and the listener is not called.
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_downloaded_assets)
                .setMessage(R.string.clean_all_downloads)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        cleanAllDownloads();
                        if (listener != null) {
                            listener.onAssetsCleaned();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
