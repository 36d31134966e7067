/*
 * Opens the tutorial game and finishes straight away. onCreate builds a game.VIEW intent flagged
 * as the tutorial, logs the tutorial start, launches the game and calls finish.
 */
package com.renvifen.core.modules.newUserExperience;

import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.Analytics;

/**
 * The tutorial ("tutorial.VIEW"): opens the tutorial game and finishes.
 */
public class TutorialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // game.isTutorialFromHelp is true only when no flow is running.
        Intents.Builder sampleGameIntent = new Intents.Builder("game.VIEW");
        sampleGameIntent.add("game.isTutorial", true);
        // Distinguish from Main Tutorial Flow
        sampleGameIntent.add("game.isTutorialFromHelp", !FlowManager.isFlowRunning());
        log(Analytics.MIXPANEL_tutorial_start);
        startActivity(sampleGameIntent.toIntent());
        // Finishing here takes this activity off the back stack, so back from the tutorial game
        // skips it.
        finish();
    }
}
