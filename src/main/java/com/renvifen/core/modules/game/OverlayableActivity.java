package com.renvifen.core.modules.game;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * An activity that can show a native overlay over the game.
 */
public abstract class OverlayableActivity extends BaseActivity {
    public abstract void setOverlay(UnityOverlayView overlay);

    public abstract void showOverlay();

    public abstract void hideOverlay();
}
