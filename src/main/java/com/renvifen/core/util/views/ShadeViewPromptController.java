package com.renvifen.core.util.views;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims parts of a layout with overlay shade views, to point the user at a prompt.
 */
public class ShadeViewPromptController {

    private RelativeLayout parent;
    private final int shadeColor;
    private final List<View> shades = new ArrayList<>();

    public ShadeViewPromptController(RelativeLayout parent, int shadeColor) {
        this.parent = parent;
        this.shadeColor = shadeColor;
    }

    public void removeShades() {
        for (View shade : shades) {
            parent.removeView(shade);
        }
        shades.clear();
    }

    public void destroy() {
        removeShades();
        parent = null;
    }
}
