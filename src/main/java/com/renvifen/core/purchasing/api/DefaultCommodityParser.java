/*
 * Supplies default StoreCommodityParser behaviour for store screens. It reshapes scratcher
 * bundles, picks row and grid layouts, builds title and subtitle quantity text, chooses local
 * icons by category and size, and sets up purchase buttons, preview actions and commodity
 * fetchers. Icons flow through getDrawable, which reports each image to a listener. For a mixed
 * bundle it runs once per unique credit and merges the results into one overlapping image. Several
 * hooks return fixed values: every commodity is displayable, the button state is DEFAULT and the
 * row variant is 1.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.Toast;

import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DefaultCommodityParser implements StoreCommodityParser {

    private static final String TAG = DefaultCommodityParser.class.getCanonicalName();

    /**
     * Returns the input itself unless it is a scratcher bundle. In that case it returns a clone
     * whose quantity is the sum of the credits' quantities and whose only credit is the first one.
     * For example, credits of 3 and 2 give a quantity of 5 with the first credit kept. Such a
     * bundle needs at least one credit, or get(0) throws IndexOutOfBoundsException.
     */
    public StoreCommodity preProcessCommodity(StoreCommodity storeCommodity) {
        StoreCommodity result = storeCommodity;

        // Collapse bundles of scratchers into a single commodity holding the total quantity
        if (storeCommodity.isBundle() && storeCommodity.getCategoryKey().equals(
                CommodityCategoryKey.Scratchers)) {
            // Keep only the first credit
            try {
                result = storeCommodity.clone();
                int total = 0;
                for (StoreCommodity child : storeCommodity.getCredits()) {
                    total += child.getQuantity();
                }
                result.setQuantity(total);
                List<StoreCommodity> replacementCredits = new ArrayList<StoreCommodity>();
                replacementCredits.add(storeCommodity.getCredits().get(0));
                result.setCredits(replacementCredits);
            } catch (CloneNotSupportedException ex) {
                // A failed clone is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(ex);
            }
        }

        return result;
    }

    public int getGridLayout(StoreCommodity storeCommodity) {
        return R.layout.store_commodity_grid;
    }

    /**
     * Declares no extra grid layouts; getRowLayouts below likewise returns an empty array.
     */
    public int[] getGridLayouts() {
        return new int[0];
    }

    /**
     * Scratchers use the row layout without an image; every other category uses the standard row.
     */
    public int getRowLayout(StoreCommodity storeCommodity) {
        return storeCommodity.getCategoryKey().equals(CommodityCategoryKey.Scratchers) ? R.layout.store_commodity_row_no_image :
                R.layout.store_commodity_row;
    }

    public int[] getRowLayouts() {
        return new int[0];
    }

    public int getRowVariant(StoreCommodity storeCommodity) {
        return 1;
    }

    public TitleSubtitle getQuantityText(StoreCommodity storeCommodity) {
        TitleSubtitle titleSubtitle;

        if (storeCommodity.isBundle()) {
            List<StoreCommodity> credits = storeCommodity.getCredits();
            // A two-credit bundle shows the first credit as title and the second, after the bonus
            // prefix string, as subtitle. Any other count shows the first credit with the generic
            // bonus-multiple text, so a bundle with no credits throws.
            if (credits.size() == 2) {
                titleSubtitle = new TitleSubtitle(credits.get(0).getQuantityText(),
                        credits.get(1).getQuantityText())
                        .prependToSubtitle(Settings.getMutableString(R.string
                                .store_commodity_bonus_prefix));
            } else {
                titleSubtitle = new TitleSubtitle(storeCommodity.getCredits().get(0)
                        .getQuantityText(),
                        Settings.getMutableString(R.string.store_commodity_bonus_multiple));
            }
        } else {
            CommodityCategoryKey category = storeCommodity.getCategoryKey();
            // Currency shows the formatted quantity with the name Config.CURRENCY returns for that
            // quantity.
            if (category.equals(CommodityCategoryKey.BonusRolls) || category.equals
                    (CommodityCategoryKey.Coins)) {
                titleSubtitle = new TitleSubtitle(StringUtils.formatNumber(storeCommodity
                        .getQuantity()),
                        Config.CURRENCY.getName(storeCommodity.getQuantity()));
            } else if (category.equals(CommodityCategoryKey.Advertisements)) {
                String subtitle;
                String separator;
                // Inventory items read "No Ads " + "Forever"; others read "No Ads for " followed
                // by the subscription length text.
                if (storeCommodity.getItemType() == Enums.CommodityItemType.INVENTORY) {
                    subtitle = "Forever";
                    separator = " ";
                } else {
                    subtitle = String.format("%s", storeCommodity.getSubscriptionLength());
                    separator = " for ";
                }
                titleSubtitle = new TitleSubtitle("No Ads" + separator, subtitle);
            } else if (category.equals(CommodityCategoryKey.TournamentEntries)) {
                String subtitle;
                // Zero subscription days is shown as Forever.
                if (storeCommodity.getSubscriptionLengthDays() == 0) {
                    subtitle = "Forever";
                } else {
                    subtitle = String.format("for %s", storeCommodity.getSubscriptionLength());
                }
                titleSubtitle = new TitleSubtitle("Unlimited Entries", subtitle);
            } else if (category.equals(CommodityCategoryKey.Scratchers)) {
                // The plural form is picked by quantity, so for example 1 and 3 scratchers can get
                // different wording.
                titleSubtitle = new TitleSubtitle(
                        "" + storeCommodity.getQuantity(),
                        Application.getContext().getResources()
                                .getQuantityText(R.plurals.commodity_key_scratcher, storeCommodity
                                        .getQuantity()).toString());
            } else {
                // Any other category gets the bare quantity and a null subtitle.
                titleSubtitle = new TitleSubtitle("" + storeCommodity.getQuantity(), (String) null);
            }
        }

        return titleSubtitle;
    }

    /**
     * Returns false only for categories with no local icon, which get an empty ShapeDrawable. A
     * mixed bundle's listener receives only the combined image.
     */
    public boolean getDrawable(final StoreCommodity commodity, StoreCommodity.CommodityImageListener imageListener) {
        boolean result = true;

        // Mixed bundles always return true, even when some of their credits have no local icon.
        if (commodity.isMixedBundle()) {
            getDrawableForBundle(commodity, imageListener);
            return result;
        }

        CommodityCategoryKey category = commodity.getCategoryKey();
        if (category.equals(CommodityCategoryKey.BonusRolls) || category.equals(CommodityCategoryKey.Coins)) {
            imageListener.onDrawableLoaded(getCurrencyDrawable(commodity));
        } else if (category.equals(CommodityCategoryKey.Advertisements) || category.equals
                (CommodityCategoryKey.TournamentEntries)) {
            imageListener.onDrawableLoaded(getSubscriptionDrawable(commodity));
        } else if (category.equals(CommodityCategoryKey.Scratchers)) {
            imageListener.onDrawableLoaded(getScratcherDrawable(commodity));
        } else {
            imageListener.onDrawableLoaded(new ShapeDrawable());
            result = false;
        }

        return result;
    }

    /**
     * Picks the icon by quantity: below 4 small, 4 to 6 medium, 7 and up large; for example 5
     * gives medium.
     */
    private Drawable getScratcherDrawable(StoreCommodity commodity) {
        int localResourceId;
        int quantity = commodity.getQuantity();
        if (quantity < 4) {
            localResourceId = R.drawable.iap_icon_scratcher_small;
        } else if (quantity < 7) {
            localResourceId = R.drawable.iap_icon_scratcher_medium;
        } else {
            localResourceId = R.drawable.iap_icon_scratcher_large;
        }
        return Application.getContext().getResources().getDrawable(localResourceId);
    }

    private Drawable getSubscriptionDrawable(StoreCommodity commodity) {
        int localResourceId;

        // Zero days or an inventory item use the forever icon, and any other length under 30 days,
        // for example 7, uses the week icon.
        if (commodity.getSubscriptionLengthDays() == 0 || commodity.getItemType() == Enums
                .CommodityItemType.INVENTORY) {
            localResourceId = R.drawable.iap_icon_forever;
        } else if (commodity.getSubscriptionLengthDays() >= 30) {
            // Assume anything >= 30 days is a month's subscription
            localResourceId = R.drawable.iap_icon_month;
        } else {
            localResourceId = R.drawable.iap_icon_week;
        }
        return Application.getContext().getResources().getDrawable(localResourceId);

    }

    private Drawable getCurrencyDrawable(StoreCommodity commodity) {
        int drawableId;
        // Sort orders 0, 10, 20, 30, 40 and 50 choose icons 00 to 05; any other value, for example
        // 15 or 60, falls back to icon 00.
        switch (commodity.getSortOrder()) {
            case 0:
                drawableId = R.drawable.iap_v1_icon_00;
                break;
            case 10:
                drawableId = R.drawable.iap_v1_icon_01;
                break;
            case 20:
                drawableId = R.drawable.iap_v1_icon_02;
                break;
            case 30:
                drawableId = R.drawable.iap_v1_icon_03;
                break;
            case 40:
                drawableId = R.drawable.iap_v1_icon_04;
                break;
            case 50:
                drawableId = R.drawable.iap_v1_icon_05;
                break;
            default:
                drawableId = R.drawable.iap_v1_icon_00;
        }

        return Application.getContext().getResources().getDrawable(drawableId);
    }

    /**
     * Calls listener once, when every unique credit has reported an image. With no credits the
     * size check never matches, so listener is never called. Credits that are themselves mixed
     * bundles recurse through getDrawable.
     */
    private void getDrawableForBundle(final StoreCommodity commodity, final StoreCommodity.CommodityImageListener listener) {
        // A synchronized list, so adds from several callbacks do not interleave;
        // generateMultiDrawable later reverses this same list.
        final List<Drawable> drawables = Collections.synchronizedList(new ArrayList<Drawable>());
        final List<StoreCommodity> credits = commodity.getUniqueCredits();
        final StoreCommodity.CommodityImageListener innerListener = new StoreCommodity.CommodityImageListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                drawables.add(drawable);
                if (drawables.size() == credits.size()) {
                    // Got all the drawables, pass the combined one to the original listener
                    listener.onDrawableLoaded(generateMultiDrawable(drawables));
                }
            }
        };
        for(StoreCommodity credit : credits) {
            getDrawable(credit, innerListener);
        }
    }

    /**
     * Sizes the canvas to the largest intrinsic width and height among the images. If either stays
     * 0, for example when no image reports a positive size, the result is an empty ShapeDrawable.
     */
    private Drawable generateMultiDrawable(List<Drawable> drawables) {
        int maxHeight = 0;
        int maxWidth = 0;
        for(Drawable drawable : drawables) {
            if (drawable.getIntrinsicHeight() > maxHeight) {
                maxHeight =  drawable.getIntrinsicHeight();
            }
            if (drawable.getIntrinsicWidth() > maxWidth) {
                maxWidth = drawable.getIntrinsicWidth();
            }
        }

        Drawable result;
        if (maxWidth != 0 && maxHeight != 0) {
            // Reversed so the first credit's image is drawn last and sits on top; this reorders
            // the caller's list too.
            Collections.reverse(drawables);
            Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Draw them all, each shifted to the right, onto the new bitmap
            int offsetMultiplier = maxWidth / (drawables.size() * 2);
            // Each image spans maxWidth / 2 + offset and shifts right by offset = maxWidth / (2n).
            // For example, width 200 with two images gives offset 50 and bounds 0-150, then
            // 50-200; with three, offset 33 ends the last at 199 because of integer division.
            int x1 = 0;
            int x2 = maxWidth / 2 + offsetMultiplier;
            for (Drawable drawable : drawables) {
                drawable.setBounds(x1, 0, x2, maxHeight);
                drawable.draw(canvas);
                x1 += offsetMultiplier;
                x2 += offsetMultiplier;
            }
            result = new BitmapDrawable(bitmap);
        } else {
            result = new ShapeDrawable();
        }

        return result;
    }

    /**
     * Ignores its arguments and returns an action that shows a long toast saying the item cannot
     * be bought.
     */
    public Runnable getUnpurchaseableAction(StoreCommodity storeCommodity, BaseFragment fragment, StoreCommodity.CommodityRunnableListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                SafeToast.show("This item is currently unavailable for purchase",Toast.LENGTH_LONG);
            }
        };
    }

    /**
     * The button label is the commodity's price text.
     */
    public String getPurchaseButtonText(StoreCommodity storeCommodity) {
        return storeCommodity.getPriceText();
    }

    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity storeCommodity) {
        return StoreCommodityView.PurchaseButtonState.DEFAULT;
    }

    /**
     * Only scratchers get a preview action. On click it casts activity to BaseActivity, so the
     * activity passed in must be one, and calls ScratcherManager.getAndShow with its purchasing
     * manager and the source "Store".
     */
    @Nullable
    public View.OnClickListener getPreviewButtonAction(final StoreCommodity storeCommodity, final Activity activity) {
        return CommodityCategoryKey.Scratchers.equals(storeCommodity.getCategoryKey())
            ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScratcherManager.getInstance().getAndShow((BaseActivity) activity, ((BaseActivity) activity).getPurchasingManager(), "Store", true);
                }
            }
            : null;
    }

    public boolean isDisplayable(StoreCommodity storeCommodity) {
        return true;
    }

    /**
     * Store fetcher set with a Dollar denomination, the BonusRolls, Coins and WildTiles keys, and
     * withDisplayable.
     */
    public CommodityFetcher getDefaultStoreFetcher() {
        return new CommodityFetcher()
                .withDenominations(CommodityKey.Dollar)
                .withCommodityKeys(CommodityKey.BonusRolls, CommodityKey.Coins, CommodityKey.WildTiles)
                .withDisplayable();
    }

    /**
     * Returns a CommodityFetcher with no options set.
     */
    public CommodityFetcher getDefaultUnityFetcher() {
        return new CommodityFetcher();
    }
}
