/*
 * Implements UnityPlayerWrapper with empty methods, so lifecycle calls and messages sent to it
 * have no effect. Only two methods return anything: null for the current activity and a new blank
 * View.
 */
package com.renvifen.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * A player that does nothing: the default until a game sets its own.
 */
public class NoOpUnityPlayer implements UnityPlayerWrapper {
    @Override
    public Activity getCurrentActivity() {
        // Callers must handle null, since this player never has an activity.
        return null;
    }

    @Override
    public View getView(Activity activity) {
        // A new empty View on each call gives the host layout a placeholder where a game's view
        // would go.
        return new View(activity);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void configurationChanged(Configuration configuration) {
    }

    @Override
    public void windowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void sendMessage(String gameObject, String method, String message) {
    }
}
