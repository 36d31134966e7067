/*
 * Placeholder commodity view for the radio store. Every model and display hook is an empty
 * override, so binding a commodity changes nothing on screen, and the view itself stands in as the
 * purchase button. A static helper inflates the radio commodity layout without a parent.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

public class RadioView extends StoreCommodityView {

    private static final String TAG = RadioView.class.getCanonicalName();

    public RadioView(Context context) {
        super(context);
    }

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The empty body skips the base class's setModel entirely, since no super call is made.
     */
    @Override
    public void setModel(StoreCommodity model) {

    }

    @Override
    protected void setPrice(String price) {

    }

    @Override
    public void setSaleBanner(boolean shouldShow) { }

    @Override
    public void setDiscountBanner(boolean shouldShow, CharSequence text) { }

    @Override
    public void setTextBanner(boolean shouldShow, CharSequence text) { }

    @Override
    public void setTitle(TitleSubtitle titleSubtitle) { }

    @Override
    public void setQuantity(TitleSubtitle quantity) { }

    @Override
    public void setImage(String imageUrl) { }

    @Override
    public void setImage(Drawable icon) { }

    @Override
    public View getPurchaseButton() {
        // Returns the view itself, like the quantity list row does.
        return this;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) { }

    @Override
    public void setPreviewButtonAction(OnClickListener previewButtonAction) { }

    @Override
    public void setGiftQuantity(int quantity) { }

    @Override
    public void setGiftButtonListener(OnClickListener listener) { }

    @Override
    protected void setGiftVisibility(int visibility) { }

    public static RadioView inflate(LayoutInflater inflater) {
        // Inflating with a null parent means layout params on the XML root are not applied, and
        // the caller has to attach the returned view itself.
        return (RadioView) inflater.inflate(R.layout.store_commodity_radio, null, false);
    }
}
