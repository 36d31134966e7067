package com.renvifen.core.modules.settings.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvifen.core.R;

/**
 * The player's picture row, with the avatar shown beside the title.
 */
public class AvatarPreference extends Preference {
    private ImageView avatar;

    public AvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.avatar_preference_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        avatar = (ImageView) view.findViewById(R.id.userAvatar);
    }

    /**
     * Null until the row has been shown.
     */
    public ImageView getAvatarImageView() {
        return avatar;
    }
}
