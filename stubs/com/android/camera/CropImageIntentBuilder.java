/*
 * Replacement for the android-cropimage CropImageIntentBuilder (not served here): builds the
 * platform crop request (action com.android.camera.action.CROP) for a source image, with the
 * output size, a matching aspect ratio and the file to write.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
    private final int outputX;
    private final int outputY;
    private final Uri saveOutput;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveOutput) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveOutput = saveOutput;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(sourceImage, "image/*")
                .putExtra("crop", "true")
                .putExtra("outputX", outputX)
                .putExtra("outputY", outputY)
                .putExtra("aspectX", outputX)
                .putExtra("aspectY", outputY)
                .putExtra("scale", true)
                .putExtra(MediaStore.EXTRA_OUTPUT, saveOutput)
                .putExtra("outputFormat", "JPEG");
    }
}
