package com.renvifen.core.modules.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;

/**
 * The game pane: hosts the Unity player's view and passes pause, resume and focus on to it,
 * unless an activity on top (purchase, login) has turned that off.
 */
public class UnityGameFragment extends GameFragment {
    private static boolean unityLifecycleCalls = true;

    public static void disableUnityLifecycleCalls() {
        unityLifecycleCalls = false;
    }

    public static void enableUnityLifecycleCalls() {
        unityLifecycleCalls = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Application.getUnityPlayer().getView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unityLifecycleCalls) {
            Application.getUnityPlayer().resume();
        }
    }

    @Override
    public void onPause() {
        if (unityLifecycleCalls) {
            Application.getUnityPlayer().pause();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (unityLifecycleCalls) {
            Application.getUnityPlayer().windowFocusChanged(hasFocus);
        }
    }
}
