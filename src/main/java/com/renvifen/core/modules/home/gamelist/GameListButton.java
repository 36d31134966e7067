/*
 * A Button whose five states each pair a string resource with a colour resource. setState applies
 * both, enables and shows the button, and remembers the state for getCurrentState. The setEnabled
 * override keeps alpha in step, so any call to setEnabled(false) also dims the button.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvifen.core.R;

/**
 * The action button of a game-list row. Its state sets its label and colour; a disabled button
 * (a nudge during its cooldown) is dimmed.
 */
public class GameListButton extends Button {

    public enum ButtonState {
        BUTTON_STATE_START(R.string.gamelist_button_start, R.color.gamelist_button_start),
        BUTTON_STATE_ENTER(R.string.gamelist_button_enter, R.color.gamelist_button_enter),
        BUTTON_STATE_NUDGE(R.string.gamelist_button_nudge, R.color.gamelist_button_nudge),
        BUTTON_STATE_REMATCH(R.string.gamelist_button_rematch, R.color.gamelist_button_rematch),
        BUTTON_STATE_PLAY(R.string.gamelist_button_play, R.color.gamelist_button_play);

        final int label;
        final int color;

        ButtonState(int label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    private ButtonState currentState;

    public GameListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always re-enables the button, so a caller wanting a disabled state must call
     * setEnabled(false) after this, not before.
     */
    public void setState(ButtonState state) {
        currentState = state;
        setText(state.label);
        setBackgroundColor(getResources().getColor(state.color));
        setEnabled(true);
        setVisibility(VISIBLE);
    }

    public ButtonState getCurrentState() {
        return currentState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button draws at alpha 0.4f, and enabling it restores full opacity at 1f.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
