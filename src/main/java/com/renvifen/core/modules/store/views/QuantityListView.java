/*
 * List row for a commodity that shows a title, subtitle, pack quantity, price, icon and the
 * player's current holding of that commodity. Most display hooks from the base view are empty
 * here. The useful data arrives through setQuantity as a four-string list, and its last entry
 * names the commodity to look up in the inventory manager. The lookup result is written from a
 * callback handler, and the whole row serves as the purchase button.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import java.util.List;

public class QuantityListView extends StoreCommodityView {

    private static final String TAG = QuantityListView.class.getCanonicalName();

    private ImageView commodityIconImageView;
    private TextView inventoryQuantityTextView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView quantityTextView;
    private TextView priceTextView;
    /**
     * Set from the fourth quantity entry and read when the held amount is looked up.
     */
    private CommodityKey commodityKey;

    public QuantityListView(Context context) {
        super(context);
    }

    public QuantityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuantityListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static QuantityListView inflate(
            LayoutInflater layoutInflater,
            ViewGroup parentViewGroup,
            StoreCommodity storeCommodity) {
        int layout = R.layout.store_commodity_quantity_list;

        QuantityListView quantityListView =
                (QuantityListView) layoutInflater.inflate(layout, parentViewGroup, false);

        quantityListView.setLayout(layout);
        // Unlike the grid helper, the layout is fixed and the commodity only picks the row
        // variant.
        quantityListView.setVariant(storeCommodity.getRowVariant());

        return quantityListView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        commodityIconImageView = (ImageView) findViewById(R.id.commodityIconImageView);
        inventoryQuantityTextView = (TextView) findViewById(R.id.inventoryQuantityTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        quantityTextView = (TextView) findViewById(R.id.quantityTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
    }

    @Override
    protected void setPrice(String price) {
        priceTextView.setText(price);
    }

    @Override
    public void setSaleBanner(boolean shouldShow) {
        // Do nothing
        return;
    }

    @Override
    public void setDiscountBanner(boolean shouldShow, CharSequence text) {
        // Do nothing
        return;
    }

    @Override
    public void setTextBanner(boolean shouldShow, CharSequence text) {
        // Do nothing
        return;
    }

    @Override
    public void setTitle(TitleSubtitle titleSubtitle) {
        // Do nothing
        return;
    }

    @Override
    public void setQuantity(TitleSubtitle quantityTitleSubtitle) {
        // Expects four entries in order: title, subtitle, quantity text, commodity name; the first
        // three fill the labels and the last becomes the inventory key.
        List<String> quantity = quantityTitleSubtitle.getTitleList();

        // Any other size logs a Throwable to analytics and returns before touching the labels or
        // commodityKey, so the row keeps what it showed before.
        if (quantity.size() != 4) {
            Application
                    .getAnalytics()
                    .log(new Throwable("quantity TitleSubtitle as a cons pair list does not have 3 elements."));
            return;
        }

        String title = quantity.get(0);
        String subtitle = quantity.get(1);
        String quantityText = quantity.get(2);
        String commodityName = quantity.get(3);

        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        quantityTextView.setText(quantityText);

        // The key must be set before the lookup below, which reads it.
        commodityKey = new CommodityKey(commodityName);

        updateInventoryQuantityTextViewText();
    }

    @Override
    public void setImage(String imageUrl) {
        // Do nothing
        return;
    }

    @Override
    public void setImage(Drawable icon) {
        // Only this drawable overload shows an icon; image URLs are ignored.
        commodityIconImageView.setImageDrawable(icon);
    }

    @Override
    public View getPurchaseButton() {
        // Returns the row itself, so the base view treats the whole row as its purchase button.
        return this;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) {
        // Every state falls through to the same no-op, so the row never changes its look or
        // visibility with purchase state.
        switch (state) {
            case INVISIBLE:
            case HIGHLIGHTED:
            case DISABLED:
            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void setPreviewButtonAction(OnClickListener previewButtonAction) {
        // Do nothing
        return;
    }

    @Override
    public void setGiftQuantity(int quantity) {
        // Do nothing
        return;
    }

    @Override
    public void setGiftButtonListener(OnClickListener listener) {
        // Do nothing
        return;
    }

    @Override
    protected void setGiftVisibility(int visibility) {
        // Do nothing
        return;
    }

    /**
     * Three outcomes set the label: the held count, 0 when the commodity is absent from the
     * inventory, and a question mark when the inventory itself is missing.
     */
    private void updateInventoryQuantityTextViewText() {
        InventoryManager.GetQuantityHandler getQuantityHandler =
                new InventoryManager.GetQuantityHandler() {
            @Override
            public void onSuccess(int quantity) {
                inventoryQuantityTextView.setText(quantity + "");
            }

            @Override
            public void onMissingCommodity() {
                inventoryQuantityTextView.setText("0");
            }

            @Override
            public void onMissingInventory() {
                inventoryQuantityTextView.setText("?");
            }
        };

        InventoryManager.getInstance().getQuantityWithHandler(
                commodityKey,
                getQuantityHandler);
    }

    public static class QuantityListViewProvider
            extends ModelDrivenPopulatableProvider<StoreCommodity, QuantityListView> {

        @Override
        public QuantityListView reset(QuantityListView view) {
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            // Only one layout exists, and getLayout returns it for every model.
            return new int[] { R.layout.store_commodity_quantity_list };
        }

        @Override
        public int getLayout(StoreCommodity model) {
            return R.layout.store_commodity_quantity_list;
        }
    }
}
