package com.cydero.viewutils.interfaces;

import android.view.View;

/**
 * A view with an action button, looked up for the given layout.
 */
public interface Actionable {
    View getActionButton(int layout);
}
