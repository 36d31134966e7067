package com.renvifen.core.modules.settings.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An edit-text preference that shows the stored value as it is now. The settings screen refuses
 * the typed value and stores what the server accepted, so the value cached at creation goes stale.
 */
public class UpdatableEditTextPreference extends EditTextPreference {

    public UpdatableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getText() {
        return getPersistedString(super.getText());
    }
}
