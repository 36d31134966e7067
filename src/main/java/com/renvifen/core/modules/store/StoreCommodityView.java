/*
 * Abstract store row that binds one StoreCommodity to subclass-drawn widgets. setModel, also
 * reached through setItem when an adapter populates the view, pushes each model field into an
 * abstract setter and loads the image asynchronously. It also wires the preview and gift buttons
 * through the StoreFragment given by setStoreFragment. The purchase button doubles as the row's
 * action button, so adapter taps on it reach the fragment. setStoreFragment must be called before
 * binding for those actions to be wired.
 */
package com.renvifen.core.modules.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.Populatable;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import timber.log.Timber;

public abstract class StoreCommodityView extends LinearLayout implements Populatable<StoreCommodity>, Actionable {

    protected int layout;
    protected int variant;

    /**
     * Read by the asynchronous image callback and the bundle preview listener, so it must always
     * hold the currently bound commodity.
     */
    protected StoreCommodity model;

    public enum PurchaseButtonState {DEFAULT, DISABLED, INVISIBLE, HIGHLIGHTED}

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getVariant() {
        return variant;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public StoreCommodityView(Context context) {
        super(context);
    }

    public StoreCommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StoreCommodityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    public abstract void setSaleBanner(boolean onSale);

    public abstract void setTextBanner(boolean visible, CharSequence text);

    protected abstract void setGiftVisibility(int visibility);

    public abstract void setGiftButtonListener(View.OnClickListener onClickListener);

    public abstract void setGiftQuantity(int quantity);

    public abstract void setDiscountBanner(boolean hasDiscount, CharSequence discount);

    public abstract void setQuantity(TitleSubtitle quantityText);

    public abstract void setTitle(TitleSubtitle titleText);

    protected abstract void setPrice(String formattedPrice);

    public abstract void setImage(String url);

    public abstract void setPurchaseButtonState(PurchaseButtonState state);

    public abstract void setPreviewButtonAction(View.OnClickListener previewButtonAction);

    /**
     * The model is assigned first because the image callback and click listeners compare against
     * or read this field.
     */
    public void setModel(final StoreCommodity commodity) {
        this.model = commodity;
        setSaleBanner(model.isOnSale());
        // The text banner is shown only when banner text is non-null.
        setTextBanner(model.getBannerText() != null, model.getBannerText());
        // A positive increase shows the discount banner; an increase of 0 or less hides it.
        setDiscountBanner(model.getIncrease() > 0, model.getIncreaseText());
        setQuantity(model.getQuantityText());
        setTitle(model.getTitle());
        setPrice(commodity.getPurchaseButtonText());
        // The drawable can arrive after this view has been rebound to another commodity.
        commodity.getDrawable(new StoreCommodity.CommodityImageListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // Identity comparison drops images meant for a previous commodity, so a reused
                // view never shows a stale picture.
                if (model == commodity) {
                    setImage(drawable);
                }
            }
        });
        setPurchaseButtonState(model.getPurchaseButtonState());
        try {
            // Without a fragment the preview action is not touched at all, leaving whatever
            // listener the view already had.
            if (storeFragment != null) {
                View.OnClickListener previewButtonAction = model.getPreviewButtonAction(storeFragment.getCheckedActivity());
                // Bundles with no preview action of their own open the bundle dialog; the listener
                // reads model at click time, not bind time.
                if (previewButtonAction == null && model.isBundle()) {
                    previewButtonAction = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storeFragment.displayBundleDialog(model);
                        }
                    };
                }
                setPreviewButtonAction(previewButtonAction);
            }
        } catch (BaseFragment.FragmentException e) {
            // Only logged; gift button setup below still runs.
            Timber.e(e, "TEXT");
        }
        setUpGiftButton(commodity);
    }

    public abstract void setImage(Drawable image);

    /**
     * With zero gifts held, the button offers the gift-only variant if one exists, otherwise it is
     * hidden. With gifts held, it is shown and opens the gifting dialog.
     */
    private void setUpGiftButton(StoreCommodity commodity) {
        // The gift count for this commodity's key decides which of the two button modes follows.
        final InventoryLineItem gift = InventoryManager.getInstance().getGift(commodity.getCommodityKey());
        // The count is set before the visibility decision, so a quantity of 0 is also pushed to
        // the view.
        setGiftQuantity(gift.getQuantity());
        if (gift.getQuantity() == 0) {
            // With no gifts held, the button offers the gift-only variant if one exists, otherwise
            // it is hidden.
            final StoreCommodity giftOnlyCommodity = StoreHelper.getGiftOnlyCommodity(model);
            if (giftOnlyCommodity == null) {
                setGiftVisibility(GONE);
            } else{
                setGiftVisibility(VISIBLE);
                setGiftButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time, so a fragment cleared after binding makes the tap
                        // do nothing.
                        if (storeFragment != null) {
                            storeFragment.selectSku(giftOnlyCommodity);
                        }
                    }
                });
            }
        } else {
            setGiftVisibility(VISIBLE);
            try {
                if (storeFragment != null) {
                    // The activity is captured at bind time and reused for every later tap.
                    final BaseActivity baseActivity = storeFragment.getCheckedActivity();
                    setGiftButtonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new GiftingDialogBuilder(baseActivity).withGifts(gift)
                                    .setBodyBackground(android.R.color.white)
                                    .show();
                        }
                    });
                }
            } catch (BaseFragment.FragmentException e) {
                // On failure the button stays visible and its listener is not replaced.
                Timber.e(e, "Checked activity failed");
            }
        }
    }

    /**
     * Adapter entry point; it binds exactly as setModel does.
     */
    @Override
    public void setItem(StoreCommodity commodity) {
        setModel(commodity);
    }

    /**
     * The layout argument is not used; the purchase button is always returned.
     */
    @Override
    public View getActionButton(int layout) {
        return getPurchaseButton();
    }

    public abstract View getPurchaseButton();

    /**
     * A null value leaves the preview button untouched and makes the gift-only tap a no-op.
     */
    private StoreFragment storeFragment;

    public void setStoreFragment(StoreFragment storeFragment) {
        this.storeFragment = storeFragment;
    }

}
