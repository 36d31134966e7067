/*
 * Stand-in for the Unity player (com.unity3d.player.UnityPlayer), an engine that is not rebuilt
 * here. It is an empty view; each message sent to it goes to the receiver that a test
 * registers, which may answer through the player's entry point (JavaBridge.sendScriptString).
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;
    public static Receiver receiver;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (receiver != null) {
            receiver.onMessage(gameObject, method, message);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
