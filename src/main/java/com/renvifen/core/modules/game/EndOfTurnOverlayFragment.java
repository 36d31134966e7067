/*
 * Shows a translucent panel over the game layout after a turn or at game end, with a button to the
 * home screen. The static field shown tracks the one current panel: show removes it before adding
 * a new one, hide and the visibility calls act on it, and removeShown clears it. The home button
 * offers the home intent to an installed IntentHandler first and starts it as an activity only
 * when that handler does not take it.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;

/**
 * The panel over the game after a turn or at game over, with a way back to the game list. At
 * most one is shown, in the active activity's game layout.
 */
public class EndOfTurnOverlayFragment extends BaseFragment {
    public enum OverlayType {
        END_OF_GAME,
        END_OF_TURN
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The one panel added now, or null; only show and removeShown reassign it.
     */
    private static EndOfTurnOverlayFragment shown;
    private static IntentHandler intentHandler;

    private OverlayType type;

    static void setIntentHandler(IntentHandler handler) {
        intentHandler = handler;
    }

    static void show(OverlayType type, Game game) {
        // The old panel goes first, so when no game layout is found no panel is left showing.
        removeShown();
        BaseActivity activity = BaseActivity.getActiveInstance();
        // Only an active activity that holds the game layout gets the panel.
        if (activity != null && activity.findViewById(R.id.gameBaseLayout) != null) {
            shown = new EndOfTurnOverlayFragment();
            // Set on the instance, not through arguments; onCreateView reads it to pick the text.
            shown.type = type;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.gameBaseLayout, shown).commitAllowingStateLoss();
        }
    }

    /** Safe from any thread; does nothing when no panel is shown. */
    static void hide() {
        // Posting to the main looper runs the removal on the UI thread whatever thread calls hide.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                removeShown();
            }
        });
    }

    private static void removeShown() {
        // A panel not yet or no longer attached has no manager; then only the reference is
        // dropped.
        if (shown != null && shown.getFragmentManager() != null) {
            shown.getFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        shown = null;
    }

    static void minimize() {
        setVisibility(View.GONE);
    }

    static void maximize() {
        setVisibility(View.VISIBLE);
    }

    private static void setVisibility(int visibility) {
        // Does nothing when no panel is shown or its view is not built yet; minimize hides the
        // view but keeps the fragment.
        if (shown != null && shown.getView() != null) {
            shown.getView().setVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0xCC over black, about 80% opaque.
        panel.setBackgroundColor(0xCC000000);
        TextView text = new TextView(getActivity());
        text.setText(type == OverlayType.END_OF_GAME ? R.string.end_of_game_overlay_text : R.string.end_of_turn_overlay_text);
        text.setTextColor(0xFFFFFFFF);
        panel.addView(text);
        Button home = new Button(getActivity());
        home.setText(R.string.end_of_turn_overlay_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intents.Builder("home.VIEW").toIntent();
                // A null handler, or one that declines the intent, falls back to startActivity.
                if (intentHandler == null || !intentHandler.handleIntent(intent)) {
                    startActivity(intent);
                }
            }
        });
        panel.addView(home);
        return panel;
    }
}
