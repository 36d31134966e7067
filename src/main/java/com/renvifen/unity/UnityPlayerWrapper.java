package com.renvifen.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * The Unity player as the app sees it.
 */
public interface UnityPlayerWrapper {
    Activity getCurrentActivity();

    /** The player's view, made for the hosting activity. */
    View getView(Activity activity);

    void pause();

    void resume();

    void configurationChanged(Configuration configuration);

    void windowFocusChanged(boolean hasFocus);

    void sendMessage(String gameObject, String method, String message);
}
