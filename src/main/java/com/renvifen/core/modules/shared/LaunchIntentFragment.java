package com.renvifen.core.modules.shared;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.util.Config;

/**
 * A screen that reads the intent that opened it: the one that the tablet home hands on, else its
 * activity's. onNewIntent gets it once the view exists, as it gets each later intent; outside
 * large tablets BaseActivity hands the activity's intent on at each resume.
 */
public abstract class LaunchIntentFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (launchIntent != null) {
            onNewIntent(launchIntent);
        } else if (Config.isLargeTablet()) {
            onNewIntent(getActivity().getIntent());
        }
    }
}
