package com.renvifen.core.modules.shared;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;

/**
 * Base of the app's support fragments: the fragment-side mirror of BaseActivity. The host
 * activity forwards intents, actions, back presses and focus changes to it.
 */
public class BaseFragment extends Fragment {

    /** Thrown when the fragment has no activity (detached). */
    public static class FragmentException extends Exception {
        public FragmentException() {
            super("Fragment is not attached to an activity");
        }
    }

    protected Preferences prefs = Preferences.getInstance();
    protected Intent launchIntent;

    public BaseActivity getCheckedActivity() throws FragmentException {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            throw new FragmentException();
        }
        return activity;
    }

    public void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onAction(String action, Bundle extras) {
    }

    /** @return true when the press was consumed */
    public boolean onBackPressed() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Starts through the host activity, so that its startActivity override (GameActivity,
     * HomeTabletActivity) sees the intent; without the flag the fragment starts it itself.
     */
    public void startActivity(Intent intent, boolean throughActivity) {
        if (throughActivity && getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    public void showTitle(boolean show, int titleRes) {
        ActionBar actionBar = getActivity() == null ? null : getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(show);
            if (show) {
                actionBar.setTitle(titleRes);
            }
        }
    }

    /** The string resource, from the application so that a detached fragment can read it too. */
    protected String gimmeString(int stringRes) {
        return Application.getContext().getString(stringRes);
    }

    public void showSpinner() {
        if (getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity());
        }
    }

    public void showSpinner(int stringRes) {
        if (getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity(), stringRes);
        }
    }

    public void showSpinner(String text) {
        if (getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity(), text);
        }
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }
}
