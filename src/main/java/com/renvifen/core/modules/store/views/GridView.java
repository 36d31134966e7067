/*
 * Grid cell for one store commodity that maps the model's title, quantity, price, image, banners,
 * preview and gift controls onto child views found after inflation. The application's commodity
 * parser picks the layout per commodity, both in the static inflate helper and in the nested
 * provider. The provider also lists every layout it can produce and gives each new cell its store
 * fragment. The setters use the child view fields without null checks, so they assume
 * onFinishInflate has already run.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.api.TitleSubtitleStyle;
import com.renvifen.core.util.Utils;

public class GridView extends StoreCommodityView {

    private static final String TAG = GridView.class.getCanonicalName();
    /**
     * Child views are looked up in onFinishInflate; every field stays null until inflation
     * finishes.
     */
    private TextView quantity;
    private ImageView saleBanner;
    private TextView discountBanner;
    private ImageView image;
    private TextView name;
    private Button purchaseButton;
    private ImageView previewButton;
    private TextView giftButton;
    private TextView textBanner;

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrice(String price) {
        purchaseButton.setText(price);
    }

    public void setSaleBanner(boolean show) {
        if (show) {
            saleBanner.setVisibility(View.VISIBLE);
        } else {
            saleBanner.setVisibility(View.GONE);
        }
    }

    public void setDiscountBanner(boolean show, CharSequence text) {
        if (show) {
            discountBanner.setText(text);
            discountBanner.setVisibility(View.VISIBLE);
        } else {
            discountBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so this banner keeps its space and the cell does not
     * shift, unlike the sale and discount banners.
     */
    public void setTextBanner(boolean show, CharSequence text) {
        if (show) {
            textBanner.setText(text);
            textBanner.setVisibility(View.VISIBLE);
        } else {
            textBanner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs once the layout's children exist, which is the earliest point their ids can be
     * resolved.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.name);
        quantity = (TextView) findViewById(R.id.quantity);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);
        image = (ImageView) findViewById(R.id.image);
        discountBanner = (TextView) findViewById(R.id.discountBanner);
        textBanner = (TextView) findViewById(R.id.textBanner);
        saleBanner = (ImageView) findViewById(R.id.saleBanner);
        previewButton = (ImageView) findViewById(R.id.previewButton);
        giftButton = (TextView) findViewById(R.id.giftButton);
    }

    @Override
    public View getPurchaseButton() {
        return purchaseButton;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState purchaseButtonState) {
        // Enabled on every call, so even the DISABLED state leaves the button clickable and only
        // changes its look.
        purchaseButton.setEnabled(true);

        int radius;
        int dx;
        int dy;
        int color;
        int textColor;
        int background;

        switch (purchaseButtonState) {
            case INVISIBLE:
                purchaseButton.setVisibility(View.INVISIBLE);
                return;
            // HIGHLIGHTED uses the alternate shadow offsets, shadow colour, text colour and
            // background; DISABLED keeps the normal shadow and text but takes the pressed
            // background.
            case HIGHLIGHTED:
                radius = getResources().getInteger(R.integer.grid_view_shadow_radius);
                dx = getResources().getInteger(R.integer.grid_view_shadow_dx_alternate);
                dy = getResources().getInteger(R.integer.grid_view_shadow_dy_alternate);
                color = getResources().getColor(R.color.grid_view_shadow_alternate);
                textColor = getResources().getColor(R.color.grid_view_text_color_alternate);
                background = R.drawable.button_generic_alternate_states;
                break;
            case DISABLED:
                radius = getResources().getInteger(R.integer.grid_view_shadow_radius);
                dx = getResources().getInteger(R.integer.grid_view_shadow_dx);
                dy = getResources().getInteger(R.integer.grid_view_shadow_dy);
                color = getResources().getColor(R.color.grid_view_shadow);
                textColor = getResources().getColor(R.color.grid_view_text_color);
                background = R.drawable.button_generic_pressed;
                break;
            // Any other state gets the standard shadow, text colour and state-list background.
            default:
                radius = getResources().getInteger(R.integer.grid_view_shadow_radius);
                dx = getResources().getInteger(R.integer.grid_view_shadow_dx);
                dy = getResources().getInteger(R.integer.grid_view_shadow_dy);
                color = getResources().getColor(R.color.grid_view_shadow);
                textColor = getResources().getColor(R.color.grid_view_text_color);
                background = R.drawable.button_generic_states;
                break;
        }

        purchaseButton.setBackgroundResource(background);
        // setShadowLayer takes float radius and offsets, so the integer resources are widened
        // here.
        purchaseButton.setShadowLayer(radius, dx, dy, color);
        purchaseButton.setTextColor(textColor);
    }

    @Override
    public void setPreviewButtonAction(OnClickListener previewButtonAction) {
        // A null action hides the preview icon but keeps its space; the previously set listener is
        // not cleared.
        if (previewButtonAction == null) {
            previewButton.setVisibility(View.INVISIBLE);
        } else {
            previewButton.setVisibility(View.VISIBLE);
            previewButton.setOnClickListener(previewButtonAction);
        }
    }

    @Override
    public void setGiftQuantity(int quantity) {
        // A positive count shows the highlighted icon with the number, and zero or a negative
        // count shows the plain icon with empty text; for example 3 gives the highlighted icon
        // labelled 3.
        if (quantity > 0) {
            giftButton.setBackgroundResource(R.drawable.gift_icon_highlight);
            giftButton.setText("" + quantity);
        } else {
            giftButton.setBackgroundResource(R.drawable.gift_icon);
            giftButton.setText("");
        }
    }

    @Override
    public void setGiftButtonListener(OnClickListener listener) {
        giftButton.setOnClickListener(listener);
    }

    @Override
    protected void setGiftVisibility(int visibility) {
        giftButton.setVisibility(visibility);
    }

    /**
     * Asks the commodity parser for this model's layout, inflates it without attaching it to the
     * parent, and stores the id on the view with setLayout.
     */
    public static GridView inflate(LayoutInflater inflater, StoreCommodity model, ViewGroup parent) {
        int layout = Application.getInstance().getStoreCommodityParser().getGridLayout(model);
        GridView gridView = (GridView) inflater.inflate(layout, parent, false);
        gridView.setLayout(layout);
        return gridView;
    }

    @Override
    public void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public void setTitleText(CharSequence text) {
        name.setText(text);
    }

    @Override
    public void setTitle(TitleSubtitle titleSubtitle) {
        // Applies a 0.9 relative size span in the second slot of applySpan and a bold span in the
        // first before the combined text is read back.
        titleSubtitle.applySpan(null, new RelativeSizeSpan(0.9f));
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        setTitleText(titleSubtitle.getText());
    }

    public void setQuantityText(CharSequence text) {
        quantity.setText(text);
    }

    @Override
    public void setQuantity(TitleSubtitle titleSubtitle) {
        // The quantity is styled at 1.6 times size, bold and opaque blue, and a nested style then
        // scales an inner part to 0.625; where that part also carries the 1.6 span, the two
        // multiply back to base size, since 1.6 × 0.625 = 1.0.
        titleSubtitle.applySpan(new RelativeSizeSpan(1.6f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        titleSubtitle.applySpan(new ForegroundColorSpan(Color.argb(255, 0, 124, 192)), null);
        TitleSubtitleStyle subTitleSpan = new TitleSubtitleStyle(null, new RelativeSizeSpan(0.625f));
        TitleSubtitleStyle superTitleSpan = new TitleSubtitleStyle(subTitleSpan, null);
        titleSubtitle.applySpan(superTitleSpan);
        setQuantityText(titleSubtitle.getText());
    }

    @Override
    public void setImage(String imageUrl) {
        // Picasso loads the URL into the image view, while the drawable overload sets the image
        // directly.
        Picasso.with(getContext()).load(imageUrl).into(image);
    }

    /**
     * Provider for grid cells; it keeps the store fragment that is attached to each cell it
     * inflates.
     */
    public static class GridViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, GridView> {

        private final StoreFragment storeFragment;

        public GridViewProvider(StoreFragment storeFragment) {
            this.storeFragment = storeFragment;
        }

        @Override
        protected GridView inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, StoreCommodity storeCommodity) {
            // Lets the base provider inflate the chosen layout, then attaches the fragment so the
            // cell can reach its store.
            GridView gridView = super.inflate(layoutInflater, viewGroup, storeCommodity);
            gridView.setStoreFragment(storeFragment);
            return gridView;
        }

        @Override
        public GridView reset(GridView gridView) {
            // Hides the preview icon so a cell handed back through reset does not show a preview
            // until setPreviewButtonAction is called for it again.
            gridView.previewButton.setVisibility(View.INVISIBLE);
            return gridView;
        }

        @Override
        protected int[] defineLayouts() {
            // The two built-in grid layouts come first, followed by those the parser adds; for
            // example two local and three parser layouts give five ids.
            int[] local = new int[]{R.layout.store_commodity_grid, R.layout.store_commodity_grid_big_image};
            int[] game = Application.getInstance().getStoreCommodityParser().getGridLayouts();
            return Utils.concat(local, game);
        }

        @Override
        public int getLayout(StoreCommodity model) {
            // Uses the same parser call as the static inflate helper, so both paths pick the same
            // layout for a model.
            return Application.getInstance().getStoreCommodityParser().getGridLayout(model);
        }
    }
}
