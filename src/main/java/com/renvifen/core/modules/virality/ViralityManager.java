/*
 * Static helpers that share text through the system share sheet: a picture's caption, a caption
 * followed by a name, or a stock message offered in a dialog. Turns are recorded as a limited
 * event. The dialog appears once at least ten turns are recorded and isFirst holds for the prompt
 * event; Share sends the stock message, and Maybe later only dismisses the dialog.
 */
package com.renvifen.core.modules.virality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.Picture;
import com.renvifen.core.util.LimitedEvent;

/**
 * Sharing the game: the share sheet for a picture's caption, and a one-time prompt to share once
 * the player has played enough turns.
 */
public class ViralityManager {
    private static final String TURN_EVENT = "virality_turn";
    private static final String PROMPT_EVENT = "virality_prompt";
    /**
     * The number of recorded turns needed before showViralityPromptIfAppropriate may show the
     * dialog.
     */
    private static final int TURNS_BEFORE_PROMPT = 10;

    /** The analytics "Context" of a Facebook post. */
    public enum PostContext {
        DEFAULT("default"),
        PHANTOM_START("phantom_start"),
        PHANTOM_NUDGE("phantom_nudge"),
        BULK_INVITE_MAIN_MENU("bulk_invite_main_menu"),
        MULTI_PLAYER_BRAG_EOT("multi_player_brag_eot"),
        MULTI_PLAYER_BRAG_POPUP("multi_player_brag_popup");

        private final String string;

        PostContext(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }

    /**
     * No instances; every member is static.
     */
    private ViralityManager() {
    }

    public static void generalShare(BaseActivity activity, Picture picture) {
        share(activity, picture.getCaption());
    }

    /** Shares a brag about the named level; without an activity there is nothing to show it on. */
    public static void sharePhoto(Picture picture, String name, Activity activity) {
        if (activity != null) {
            // The name is joined to the caption with a single space.
            share(activity, picture.getCaption() + " " + name);
        }
    }

    public static void recordTurn() {
        LimitedEvent.occur(TURN_EVENT);
    }

    public static void showViralityPromptIfAppropriate(final BaseActivity activity) {
        // && short-circuits, so the prompt event is only queried once the turn count has reached
        // the threshold.
        if (LimitedEvent.getCount(TURN_EVENT) >= TURNS_BEFORE_PROMPT && LimitedEvent.isFirst(PROMPT_EVENT)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.share_message)
                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            share(activity, activity.getString(R.string.share_message));
                        }
                    })
                    .setNegativeButton(R.string.general_maybe_later, null)
                    .show();
        }
    }

    private static void share(Activity activity, String text) {
        // The text travels as plain text in EXTRA_TEXT; wrapping the intent in a chooser makes the
        // system ask for a target each time instead of using a default app.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }
}
