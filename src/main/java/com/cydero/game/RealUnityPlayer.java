/*
 * Holds one UnityPlayer view and forwards lifecycle calls to it once it exists. getView creates
 * the player, and creates a new one when asked for a different activity. Messages to Unity go
 * through the static UnitySendMessage, so they need no player.
 */
package com.cydero.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.unity.UnityPlayerWrapper;
import com.unity3d.player.UnityPlayer;

/**
 * Wraps the Unity player, made lazily with the activity that hosts it.
 */
public class RealUnityPlayer implements UnityPlayerWrapper {
    /**
     * Null until the first getView call, so any lifecycle call made before then does nothing.
     */
    private UnityPlayer player;

    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    @Override
    public View getView(Activity activity) {
        // A player bound to another activity's context is dropped, and a new one is made for this
        // activity.
        if (player == null || player.getContext() != activity) {
            player = new UnityPlayer(activity);
        }
        // The view is detached from its old parent so the caller can add it to a new layout, since
        // a view cannot have two parents.
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        return player;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void configurationChanged(Configuration configuration) {
        if (player != null) {
            player.configurationChanged(configuration);
        }
    }

    @Override
    public void windowFocusChanged(boolean hasFocus) {
        if (player != null) {
            player.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
