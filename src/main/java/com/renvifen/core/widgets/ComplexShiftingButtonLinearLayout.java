/*
 * Stores the pressed and unpressed drawables for ShiftingContentOnTouchListener. The constructor
 * asks that listener to read them from the XML attributes and attach itself to this view. Nothing
 * in this class swaps the drawables itself; it only keeps and returns them.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that acts as one button: its state-list background shows pressed while touched.
 */
public class ComplexShiftingButtonLinearLayout extends LinearLayout implements ShiftingContentOnTouchListener.ShiftingBackgroundView {
    private Drawable pressedDrawable;
    private Drawable unpressedDrawable;

    public ComplexShiftingButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this inflation constructor exists, so the layout is meant to come from XML. Both
        // drawables stay null until something calls the setters.
        ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
    }

    @Override
    public void setUnpressedDrawable(Drawable drawable) {
        unpressedDrawable = drawable;
    }

    @Override
    public void setPressedDrawable(Drawable drawable) {
        pressedDrawable = drawable;
    }

    @Override
    public Drawable getUnpressedDrawable() {
        return unpressedDrawable;
    }

    @Override
    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }
}
