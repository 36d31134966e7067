package com.renvifen.core.widgets;

import android.support.v4.app.DialogFragment;

/**
 * A dialog kept across a configuration change, so the listener and settings given to it after
 * construction stay.
 */
public abstract class RetainedDialogFragment extends DialogFragment {
    protected RetainedDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // On a configuration change the old window goes; its dismissal must not remove the kept
        // dialog.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
