/*
 * Records the starting text size as the maximum, then on each size or text change measures the
 * text at that maximum. When the text is wider than the space inside the padding, the size is
 * scaled down in proportion. The size never goes above the maximum.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text, from the size it was given, until it fits its width.
 */
public class ScalingTextView extends TextView {
    /**
     * Taken after the XML attributes are applied, in pixels.
     */
    private final float maxTextSize;

    public ScalingTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public ScalingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so fitting waits until onSizeChanged supplies a real
        // width.
        if (available <= 0) {
            return;
        }
        // A copy, so measuring at the maximum size does not change the paint the view draws with.
        Paint paint = new Paint(getPaint());
        paint.setTextSize(maxTextSize);
        float textWidth = paint.measureText(getText().toString());
        // With a maximum of 40 px, a text 300 px wide and 240 px available, the size is 40*240/300
        // = 32 px. A text 200 px wide keeps 40 px.
        float size = textWidth > available ? maxTextSize * available / textWidth : maxTextSize;
        // Skipping an unchanged size avoids a needless setTextSize and the re-layout it causes.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
