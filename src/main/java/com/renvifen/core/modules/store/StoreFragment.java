/*
 * Abstract store screen: subclasses supply the root view and the row view provider, and this class
 * handles loading, listing and buying commodities. onCreateView prepares the default purchasing
 * manager and finds the list and header. onViewCreated builds an adapter over the commodities
 * list, initializes purchasing, registers for inventory events and replays any launch intent.
 * onNewIntent builds a CommodityFetcher from filter extras, or uses the default one. storeListener
 * then sorts the results into the shared list and notifies the adapter. Row taps go through
 * selectSku. Successful purchases trigger scratcher display, gifting dialogs and a refetch, and
 * inventory events also refetch.
 */
package com.renvifen.core.modules.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public abstract class StoreFragment extends BaseFragment {
    private static final String TAG = StoreFragment.class.getCanonicalName();

    /**
     * Backing list of the adapter; this class only clears and refills it and never replaces it, so
     * the adapter keeps showing current data.
     */
    private List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
    private BaseAdapter adapter;
    private TextView headerText;

    private AdapterView storeItems;

    public static final String HEADER_TEXT = "store.header.text";
    /**
     * Only its presence is checked; it switches onNewIntent to a filtered fetch built from the
     * keys below.
     */
    public static final String COMMODITY_FILTER = "store.commodity.extra.filter";
    public static final String COMMODITY_FILTER_COMMODITYKEY = "store.commodity.extra.filter.commoditykey";
    public static final String COMMODITY_FILTER_COMMODITYCATEGORYKEY = "store.commodity.extra.filter.commoditycategorykey";
    public static final String COMMODITY_FILTER_DENOMINATIONS = "store.commodity.extra.filter.denominations";
    public static final String COMMODITY_FILTER_SKU = "store.commodity.extra.filter.sku";


    /**
     * Opens the gifting dialog for one credit; when no checked activity is available the exception
     * is logged and nothing is shown.
     */
    private void startGiftingFlow(final InventoryLineItem credit) {
        try {
            new GiftingDialogBuilder(getCheckedActivity()).withGifts(credit)
                    .setBodyBackground(android.R.color.white)
                    .show();
        } catch (FragmentException e) {
            Timber.e(e, "TEXT");
        }
    }

    /**
     * Reads headerText and purchasingManager, so it needs onCreateView to have run first.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent.hasExtra(HEADER_TEXT)) {
            headerText.setText(intent.getStringExtra(HEADER_TEXT));
        }
        if (intent.hasExtra(Intents.STORE_START_CONTEXT)) {
            // Overrides the IAP_SCREEN context that onCreateView sets by default.
            purchasingManager.setContext((Enums.IapContext) intent.getSerializableExtra(Intents.STORE_START_CONTEXT));
        }

        if(intent.hasExtra(COMMODITY_FILTER)){
            // A new fetcher replaces any earlier one, so filters never carry over between intents.
            fetcher = new CommodityFetcher()
                    .withListener(storeListener);

            if(intent.hasExtra(COMMODITY_FILTER_COMMODITYKEY)) {
                Parcelable[] commodityKeysParcelable = intent.getParcelableArrayExtra(COMMODITY_FILTER_COMMODITYKEY);
                // Arrays.copyOf with a target class turns the Parcelable array into a typed array;
                // any element that is not a CommodityKey throws ArrayStoreException.
                CommodityKey[] commodityKeys = Arrays.copyOf(commodityKeysParcelable,
                        commodityKeysParcelable.length,
                        CommodityKey[].class);
                fetcher = fetcher.withCommodityKeys(commodityKeys);
            }
            if(intent.hasExtra(COMMODITY_FILTER_COMMODITYCATEGORYKEY)) {
                Parcelable[] categoriesParcelable = intent.getParcelableArrayExtra(COMMODITY_FILTER_COMMODITYCATEGORYKEY);
                CommodityCategoryKey[] commodityCategoryKeys = Arrays.copyOf(categoriesParcelable,
                        categoriesParcelable.length,
                        CommodityCategoryKey[].class);
                fetcher = fetcher.withCommodityCategoryKeys(commodityCategoryKeys);
            }
            // Denominations arrive as CommodityKey values, not as a separate type.
            if(intent.hasExtra(COMMODITY_FILTER_DENOMINATIONS)) {
                Parcelable[] denominationsParcelable = intent.getParcelableArrayExtra(COMMODITY_FILTER_DENOMINATIONS);
                CommodityKey[] denominations = Arrays.copyOf(denominationsParcelable,
                        denominationsParcelable.length,
                        CommodityKey[].class);
                fetcher.withDenominations(denominations);
            }
            if(intent.hasExtra(COMMODITY_FILTER_SKU)) {
                String[] skuIds = intent.getStringArrayExtra(COMMODITY_FILTER_SKU);
                fetcher = fetcher.withSkus(skuIds);
            }
            // Results come back through storeListener, not as a return value.
            fetcher.withDisplayable().fetch();
        } else {
            // Without a filter extra, the parser's default store fetcher is used.
            fetchWithDefaultFilters();
        }
    }

    private LayoutInflater inflater;
    private GenericPurchasingManager purchasingManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The context is reset to IAP_SCREEN on every view creation; an intent extra may then
        // override it.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.setContext(Enums.IapContext.IAP_SCREEN);
        // The subclass root must contain R.id.storeItems and R.id.headerText, which later code
        // uses without null checks.
        View root = getRoot(inflater);

        storeItems = (AdapterView) root.findViewById(R.id.storeItems);
        headerText = (TextView) root.findViewById(R.id.headerText);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps on a row's action button, the purchase button, go through selectSku with that row's
        // commodity.
        adapter = new ModelDrivenListAdapter<>(getActivity(), commodities,
                getModelDrivenViewProvider()).setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                selectSku(item);
            }
        });
        storeItems.setAdapter(adapter);
        // The host activity is cast to BaseActivity, so any other host throws ClassCastException
        // here.
        purchasingManager.initialize(getActivity(), (BaseActivity) getActivity(), mListener);

        // Paired with unregisterForEvents in onDestroyView, so inventory events trigger refetches
        // only while the view exists.
        registerForEvents();
        // The intent that the large tablet's home opened the store with, read once the view exists.
        if (launchIntent != null) {
            onNewIntent(launchIntent);
        }
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is shown on resume and hidden again in onPause.
        showTitle(true, R.string.action_bar_title_store);
    }

    @Override
    public void onPause() {
        showTitle(false, 0);
        super.onPause();
    }

    private GenericPurchasingListener mListener = new DefaultPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean result) {
            // When purchasing is unsupported, large tablets navigate back instead of finishing,
            // and each path is skipped once the fragment is detached.
            if (!result) {
                Toast.makeText(getActivity(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                if (Config.isLargeTablet()) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> commodityList) {
            super.onSuccess(commodityList);
            // Every scratcher-category commodity in the list triggers its own getAndShow call, so
            // two scratchers mean two calls.
            for (StoreCommodity commodity : commodityList) {
                if (CommodityCategoryKey.Scratchers.equals(commodity.getCategoryKey())) {
                    try {
                        ScratcherManager.getInstance().getAndShow(getCheckedActivity(), purchasingManager, "Store", true);
                    } catch (FragmentException e) {
                        Timber.e(e, "ERROR");
                    }
                }
            }
            // Each commodity with a nonzero gift count opens its own gifting dialog; for example,
            // one item holding 2 gifts opens one dialog for that credit.
            for (StoreCommodity commodity : commodityList) {
                final InventoryLineItem credit = InventoryManager.getInstance().getGift(commodity.getCommodityKey());
                if (credit.getQuantity() != 0) {
                    startGiftingFlow(credit);
                } else {
                    continue;
                }
            }
            // Refetches with the current fetcher's filters so the list reflects the purchase.
            refresh();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            super.onError(errorCode, errorMessage);
            // Only the message-bearing error is surfaced to the user; the no-argument overload
            // just defers to the base listener.
            SafeToast.show(errorMessage, Toast.LENGTH_LONG);
        }

        @Override
        public void onError() {
            super.onError();
        }
    };

    /**
     * Checked in order: items that cannot be purchased run their own action, then an upsell
     * prompt, then the bundle dialog for gift-only items, then a plain purchase.
     */
    public void selectSku(final StoreCommodity commodity) {
        if (!commodity.isPurchasable()) {
            StoreCommodity.CommodityRunnableListener runnableListener = new StoreCommodity.CommodityRunnableListener() {
                @Override
                public void onRunnableCompleted() {
                    // The action may finish after the fragment detaches; the refresh is then
                    // skipped rather than run without an activity.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            };
            Runnable action = commodity.getUnpurchaseableAction(this, runnableListener);
            // A non-purchasable item with no action only shows a "not available" toast.
            if (action==null) {
                SafeToast.show(R.string.purchasing_not_available, Toast.LENGTH_SHORT);
                return;
            }
            action.run();
        } else {
            StoreCommodity upsellCommodity = commodity.getUpsellCommodity();
            if (upsellCommodity != null) {
                promptUpgradeToGiftPack(commodity, upsellCommodity);
            } else if (commodity.isGiftOnly()){
                displayBundleDialog(commodity);
            } else {
                purchaseCommodity(commodity);
            }
        }
    }

    /**
     * Not cancelable, so the user must pick upgrade or buy. Upgrade re-enters selectSku with the
     * upsell, which may prompt again if that item has its own upsell.
     */
    private void promptUpgradeToGiftPack(final StoreCommodity commodity, StoreCommodity upsellCommodity) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectSku(commodity.getUpsellCommodity());
                    }
                }).setNeutralButton(R.string.buy_this_item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseCommodity(commodity);
                    }
                }).setCancelable(false)
                .setTitle(String.format("For only $%.2f more!", upsellCommodity.getPrice() - commodity.getPrice()))
                .create();
        dialog.show();
    }

    /**
     * Lists the bundle's credits, but tapping any row or the footer buys the whole bundle
     * commodity, not the tapped credit.
     */
    public void displayBundleDialog(final StoreCommodity commodity) {
        try {
            ListBodyDialogBuilder<StoreCommodity> dialog = new ListBodyDialogBuilder<StoreCommodity>(getCheckedActivity());
            dialog.withList(commodity.getCredits())
                    .withProvider(new RowView.RowViewProvider())
                    .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                            purchaseCommodity(commodity);
                        }
                    });
            dialog.withDefaultHeader(R.string.buy_this_bundle);
            dialog.withFooterButton(R.string.buy_this_item, new ThreePartPopupDialogBuilder.DialogOnClickListener<ModelDrivenListView<StoreCommodity>>() {
                @Override
                public void onClick(View view, ThreePartPopupDialogBuilder.ThreePartDialogInterface<ModelDrivenListView<StoreCommodity>> dialogInterface) {
                    dialogInterface.dismiss();
                    purchaseCommodity(commodity);
                }
            });
            dialog.show();
        } catch (FragmentException e) {
            Timber.e(e, "Checked activity barfed");
        }
    }

    /**
     * Every purchase path in this class, including the upsell and bundle dialogs, ends here.
     */
    protected void purchaseCommodity(StoreCommodity commodity) {
        purchasingManager.purchase(commodity);
    }

    public void skin() {}

    protected abstract ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider();

    protected abstract View getRoot(LayoutInflater inflater);

    /**
     * Before onViewCreated the adapter is null; the list is still filled and appears once the
     * adapter is built over it.
     */
    protected void onCommoditiesLoaded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaced on each onNewIntent or default fetch; refresh reruns whichever fetcher was set
     * last, with the same filters.
     */
    CommodityFetcher fetcher;

    /**
     * Requires a fetcher from onNewIntent or fetchWithDefaultFilters; inventory events and
     * completed purchases call this too.
     */
    public void refresh() {
        this.fetcher.fetch();
    }

    protected void fetchWithDefaultFilters() {
        this.fetcher = Application.getInstance().getStoreCommodityParser().getDefaultStoreFetcher();
        this.fetcher.withListener(storeListener);
        this.fetcher.fetch();
    }

    private StoreListener storeListener = new StoreListener() {
        @Override
        public void onStoreSettings(String headerText, String subheader) {
        }

        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
            // Sorts the received list in place by StoreCommodity's natural order before copying it
            // into the shared list.
            Collections.sort(commodityList);
            commodities.clear();
            commodities.addAll(commodityList);
            StoreFragment.this.onCommoditiesLoaded();
        }
    };

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryEvent inventoryEvent) {
        // Any inventory event triggers a full refetch, whatever it changed.
        refresh();
    }

}
