package com.renvifen.core.util.views;

import android.widget.RelativeLayout;

/**
 * Dims parts of a layout with overlay shade views, to point the user at a prompt. Nothing in the
 * app adds shades yet, so there is nothing to remove.
 */
public class ShadeViewPromptController {

    public ShadeViewPromptController(RelativeLayout parent, int shadeColor) {
    }

    public void removeShades() {
    }

    public void destroy() {
    }
}
