package com.renvifen.core.modules.overlay;

import android.app.Activity;

import com.renvifen.core.modules.shared.BaseActivity;

import org.jetbrains.annotations.Nullable;

/**
 * Prompt and coach-mark overlays of the new-user flow, one per activity. This app configures no
 * flow, so no activity has an overlay: lifecycle calls have nothing to do and back is not consumed.
 */
public class OverlayManager {

    public static void onResume(BaseActivity activity) {
    }

    public static void onPause(BaseActivity activity) {
    }

    /** @return true when an overlay consumed the press */
    public static boolean onBackPressed(BaseActivity activity) {
        return false;
    }

    @Nullable
    public static OverlayManager getOverlay(Activity activity) {
        return null;
    }

    /** Removes the overlay's prompts. */
    public void reset() {
    }
}
