package com.renvifen.core.modules.splash;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The splash for landscape builds on large tablets.
 */
public class LandscapeSplashActivity extends SplashActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
