package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The user search for starting a game.
 */
public class SearchUserFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText(R.string.search_user_title);
        return title;
    }
}
