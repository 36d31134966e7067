/*
 * Clips the canvas to a rounded rectangle the size of the whole view before ImageView draws, so
 * everything drawn, including the padding area, is cut to the radius. The default radius of 0
 * gives square corners.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose corners are cut round with the given radius in pixels.
 */
public class RoundedCornerImageView extends ImageView {
    private float cornerRadius;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored as a float and redrawn at once; the value is in pixels, not dp.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows the current width and height.
        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
