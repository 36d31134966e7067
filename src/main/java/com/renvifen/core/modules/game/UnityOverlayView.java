/*
 * Wraps a layout resource in a frame view placed over the game, with a chainable helper that runs
 * code when a child is clicked.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A native view over the game, inflated from a layout.
 */
public class UnityOverlayView extends FrameLayout {
    public UnityOverlayView(Context context, int layoutRes) {
        super(context);
        // With attachToRoot set to true, the inflated views become children of this frame.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }

    /**
     * Returns this so calls can be chained. An id that is not in the layout makes the listener
     * call throw NullPointerException.
     */
    public UnityOverlayView setOnClick(int viewId, final Runnable action) {
        findViewById(viewId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        return this;
    }
}
