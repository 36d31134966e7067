package com.renvifen.core.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The players the player has blocked; hosted by BlockedUserActivity, and by the tablet home's left
 * pane.
 */
public class BlockedUsersFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blocked_users_activity, container, false);
    }
}
