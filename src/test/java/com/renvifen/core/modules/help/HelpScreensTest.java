/*
 * Follows the help screen into the tutorial game. HelpActivity, started from a help.VIEW intent,
 * must show text beginning "Roll the ball", and its tutorial button must start TutorialActivity.
 * That activity, built from the captured intent, must at once start GameActivity with both
 * tutorial extras set and must be finishing.
 */
package com.renvifen.core.modules.help;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.newUserExperience.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Test
    public void helpShowsItsTextAndItsButtonPlaysTheTutorialGame() {
        Activity help = Robolectric.buildActivity(HelpActivity.class, new Intents.Builder("help.VIEW").toIntent()).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.helpText)).getText().toString().startsWith("Roll the ball"));

        help.findViewById(R.id.helpTutorial).performClick();
        // Robolectric only records the started intent and does not launch it, so the test builds
        // TutorialActivity itself from that intent.
        Intent tutorial = shadowOf(help).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        Activity opened = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        Intent game = shadowOf(opened).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra(Intents.IS_TUTORIAL, false));
        assertTrue(game.getBooleanExtra(Intents.IS_TUTORIAL_FROM_HELP, false));
        assertTrue(opened.isFinishing());
    }
}
