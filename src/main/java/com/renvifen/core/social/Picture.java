package com.renvifen.core.social;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvifen.core.Application;

/**
 * A picture to share: its caption and its image. The resource form decodes its drawable on first
 * use.
 */
public class Picture {
    private final String caption;
    private Bitmap bitmap;
    private int drawableRes;

    public Picture(int captionRes, int drawableRes, int filenameRes) {
        this(Application.getContext().getString(captionRes), null, null);
        this.drawableRes = drawableRes;
    }

    public Picture(String caption, Bitmap bitmap, String filename) {
        this.caption = caption;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && drawableRes != 0) {
            bitmap = BitmapFactory.decodeResource(Application.getRes(), drawableRes);
        }
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }
}
