/*
 * Renders one store commodity as a list row: a name on the left, a quantity on the right or
 * centered, an image, and a price button inside a shifting purchase button. setModel sends a
 * sentinel footer SKU to a stripped-down footer layout. Every other model first has the view
 * reset, then gets variant-specific visibility and drawables, and is then handed to the
 * superclass. Text is styled by stacking size, color and bold spans onto a TitleSubtitle's two
 * parts before it is set. The nested provider picks a row layout per commodity and calls resetView
 * whenever a row is recycled.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.api.TitleSubtitleStyle;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.ComplexShiftingButtonLinearLayout;

public class RowView extends StoreCommodityView {
    /**
     * Row variant codes are compared against StoreCommodity.getRowVariant(). In setQuantity, any
     * value other than the two center codes falls through to the right-side layout.
     */
    public static final int VARIANT_NORMAL = 1;
    public static final int VARIANT_CENTER_TEXT = 2;
    public static final int VARIANT_CENTER_TEXT_BLUE_BOLD = 3;

    private static final String TAG = RowView.class.getCanonicalName();

    protected TextView leftText;
    protected TextView rightText;
    protected ImageView imageView;
    protected TextView priceButton;
    protected ComplexShiftingButtonLinearLayout shiftingButton;
    /**
     * Holds the shifting button's original unpressed drawable, captured once after inflation, so
     * resetView can restore it on a recycled row.
     */
    private Drawable unpressedBackground;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftText = (TextView)findViewById(R.id.name);
        rightText = (TextView)findViewById(R.id.quantity);
        imageView = (ImageView)findViewById(R.id.imageView);
        priceButton = (TextView)findViewById(R.id.commodityPriceButton);
        shiftingButton = (ComplexShiftingButtonLinearLayout)findViewById(R.id.shiftingButton);
        // Read here, before any model is bound, because asListEntry overwrites the unpressed
        // drawable; reading it later could save the altered one.
        unpressedBackground = shiftingButton.getUnpressedDrawable();
    }

    @Override
    public void setModel(StoreCommodity model) {
        // A commodity whose SKU equals this sentinel is drawn as a footer and skips the reset,
        // variant setup and superclass binding below.
        if ("FOOTER_COMMODITY_STRING".equals(model.getSku())) {
            setupFakeFooterItem(model);
        } else {
            // Stored in the inherited field that setQuantity reads to choose centered, centered
            // blue bold or right-side styling.
            variant = model.getRowVariant();

            // variant specific view setup runs before super.setModel
            resetView();
            setVariantSpecific(model);

            super.setModel(model);
        }
    }

    private void setVariantSpecific(StoreCommodity model) {
        // A price of zero or less turns the row into a plain list entry with no price button; a
        // price of 1 keeps the button.
        if(model.getPrice()<=0){
            asListEntry();
        }

        switch (model.getRowVariant()) {
            case VARIANT_CENTER_TEXT:
            case VARIANT_CENTER_TEXT_BLUE_BOLD:
                // center text variants use the right text as the center element
                leftText.setVisibility(GONE);
                break;
        }
    }

    /**
     * Undoes everything setVariantSpecific, asListEntry, setCenterBoldBlue and the footer setup
     * change. The provider also calls it when a row is reused.
     */
    public void resetView() {
        // set any item that might get changed by variant specific settings back to defaults
        shiftingButton.setUnpressedDrawable(unpressedBackground);
        shiftingButton.setBackgroundDrawable(unpressedBackground);
        imageView.setVisibility(VISIBLE);
        priceButton.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);
        // Keeps the current typeface family but drops the bold style that setCenterBoldBlue puts
        // on the whole TextView.
        rightText.setTypeface(Typeface.create(rightText.getTypeface(), Typeface.NORMAL));
    }

    @Override
    protected void setPrice(String price) {
        priceButton.setText(price);
    }

    @Override
    public View getPurchaseButton() {
        return shiftingButton;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) {
        // INVISIBLE hides the price but keeps its space. HIGHLIGHTED and DISABLED both switch to
        // the button_blue_normal background, and DISABLED also stops clicks. Any other state
        // leaves the button as it was.
        switch (state) {
            case INVISIBLE:
                priceButton.setVisibility(View.INVISIBLE);
                break;
            case HIGHLIGHTED:
                priceButton.setBackgroundResource(R.drawable.button_blue_normal);
                break;
            case DISABLED:
                priceButton.setBackgroundResource(R.drawable.button_blue_normal);
                priceButton.setClickable(false);
        }
    }

    /**
     * Rows show no sale, discount or text banners, no preview button and no gift controls, so this
     * and the following overrides do nothing.
     */
    @Override
    public void setSaleBanner(boolean enabled) {
    }

    @Override
    public void setDiscountBanner(boolean enabled, CharSequence text) {
    }

    @Override
    public void setTextBanner(boolean enabled, CharSequence text) {
    }

    @Override
    public void setPreviewButtonAction(OnClickListener onClickListener) {
    }

    @Override
    public void setGiftQuantity(int quantity) {
    }

    @Override
    protected void setGiftVisibility(int visibility) {
    }

    @Override
    public void setGiftButtonListener(OnClickListener listener) {
    }

    @Override
    public void setTitle(TitleSubtitle value) {
        setLeftText(value);
    }

    @Override
    public void setQuantity(TitleSubtitle value) {
        // For the WORDWARS game, toUppercase is called on the value before any spans are applied.
        if (Config.GAME == Enums.Games.WORDWARS) {
            value.toUppercase();
        }

        if (variant == VARIANT_CENTER_TEXT) {
            setCenterText(value);
        }
        else if (variant == VARIANT_CENTER_TEXT_BLUE_BOLD) {
            setCenterBoldBlue(value);
        }
        else{
            setRightText(value);
        }
    }

    private void setCenterBoldBlue(TitleSubtitle value) {
        // Scales the first part by 1.8 and the second by 1.1, then gives both parts the same
        // color. Bold is set on the whole TextView through its typeface, which resetView turns
        // back to normal.
        value.applySpan(new RelativeSizeSpan(1.8f), new RelativeSizeSpan(1.1f));
        value.applySpan(new ForegroundColorSpan(Color.parseColor("#4AADF4")), new ForegroundColorSpan(Color.parseColor("#4AADF4")));
        rightText.setTypeface(null, Typeface.BOLD);
        rightText.setText(value.getText());
    }

    /* store bundle specific text color handling */
    private void setCenterText(TitleSubtitle value) {
        // For a non-bundle commodity, the value is rebuilt as a new TitleSubtitle from itself with
        // a null second argument before styling. A bundle keeps the value as passed.
        if (!model.isBundle()) {
            value = new TitleSubtitle(value, (String)null);
        }
        // Both nested styles carry the title color span, one in its first slot and one in its
        // second. They are combined into a single style applied in one call.
        TitleSubtitleStyle stylerFirstH = new TitleSubtitleStyle(getColorSpan(true), null);
        TitleSubtitleStyle stylerSecondH = new TitleSubtitleStyle(null, getColorSpan(true));
        TitleSubtitleStyle stylerH = new TitleSubtitleStyle(stylerFirstH, stylerSecondH);
        value.applySpan(stylerH);
        // The first part is enlarged to 1.5 and made bold; the second part is shrunk to 0.8.
        value.applySpan(new RelativeSizeSpan(1.5f), new RelativeSizeSpan(0.8f));
        value.applySpan(new StyleSpan(Typeface.BOLD), null);
        rightText.setText(value.getText());
    }

    public static ForegroundColorSpan getColorSpan(boolean title) {
        // true gives the opaque color built from 0x60, 0xc0 and 0; false gives black.
        int color = (title ? Color.argb(0xff, 0x60, 0xc0, 0) : Color.BLACK);
        return new ForegroundColorSpan(color);
    }

    public static RelativeSizeSpan getSizeSpan(boolean subtitle) {
        // Callers pass true for the second part, which keeps size 1.0; false gives 1.2.
        float sizeMultiplier = subtitle ? 1.f : 1.2f;
        return new RelativeSizeSpan(sizeMultiplier);
    }

    /**
     * inflates a row using the commodity's row layout and variant
     */
    public static RowView inflate(LayoutInflater inflater, ViewGroup parent, StoreCommodity model) {
        int layout = model.getRowLayout();
        // attachToRoot is false, so the view is returned rather than added to parent. The layout's
        // root must be a RowView or the cast throws ClassCastException.
        RowView view = (RowView)inflater.inflate(layout, parent, false);
        view.setLayout(layout);
        view.setVariant(model.getRowVariant());
        return view;
    }

    public void setLeftText(TitleSubtitle value) {
        // Worked through, the first part ends up in the title color at size 1.2 and bold. The
        // second part is black at 1.0 and not bold.
        value.applySpan(getColorSpan(true), getColorSpan(false));
        value.applySpan(getSizeSpan(false), getSizeSpan(true));
        value.applySpan(new StyleSpan(Typeface.BOLD), null);
        leftText.setText(value.getText());
    }

    public void setRightText(TitleSubtitle value) {
        // Mirrors setLeftText's colors: the first part is black at 1.2, and the second part is in
        // the title color at 1.0 and bold.
        value.applySpan(getColorSpan(false), getColorSpan(true));
        value.applySpan(getSizeSpan(false), getSizeSpan(true));
        value.applySpan(null, new StyleSpan(Typeface.BOLD));
        rightText.setText(value.getText());
    }

    public void setLeftText(CharSequence value) {
        leftText.setText(value);
    }

    public void setRightText(CharSequence value) {
        rightText.setText(value);
    }

    @Override
    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setImage(String url) {
        // Picasso loads the URL in the background and sets the result on imageView when it
        // arrives.
        Picasso.with(getContext()).load(url).into(imageView);
    }

    public void setPrice(CharSequence value) {
        priceButton.setText(value);
    }

    public void asListEntry() {
        priceButton.setVisibility(GONE); // we don't display any price button
        // we use the pressed state drawable also as an unpressed one
        Drawable background = shiftingButton.getPressedDrawable();
        shiftingButton.setPressedDrawable(background);
        shiftingButton.setUnpressedDrawable(background);
        // With all three states set to the pressed drawable, the button looks the same whether or
        // not it is touched.
        shiftingButton.setBackgroundDrawable(background);
    }

    /* setup as footer item */
    private void setupFakeFooterItem(StoreCommodity model) {
        // Only the right text stays visible. The first part of the commodity title gets a gray
        // color and size 1.4, and setRightText then adds its own spans on top.
        leftText.setVisibility(GONE);
        priceButton.setVisibility(GONE);
        imageView.setVisibility(GONE);
        TitleSubtitle storeReminder = model.getTitle();
        storeReminder.applySpan(new ForegroundColorSpan(Color.rgb(83, 83, 83)), null);
        storeReminder.applySpan(new RelativeSizeSpan(1.4f), null);
        setRightText(storeReminder);
    }

    /**
     * Supplies recycled RowViews: defineLayouts lists every row layout it may produce, getLayout
     * chooses one per commodity, and reset clears variant state before reuse.
     */
    public static class RowViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, RowView> {

        @Override
        public RowView reset(RowView view) {
            view.resetView();
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            int[] storeLayouts = { R.layout.store_commodity_row, R.layout.store_commodity_row_no_image};
            int[] gameSpecificStoreLayouts = Application.getInstance().getStoreCommodityParser().getRowLayouts();
            // The two shared row layouts come first, followed by whatever the game-specific parser
            // adds.
            return Utils.concat(storeLayouts, gameSpecificStoreLayouts);
        }

        @Override
        public int getLayout(StoreCommodity item) {
            return Application.getInstance().getStoreCommodityParser().getRowLayout(item);
        }
    }
}
