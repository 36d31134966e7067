package com.renvifen.core.modules.game;

import android.os.Bundle;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The end-of-game screen.
 */
public class GameOverActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.end_of_game_overlay_text);
        setContentView(text);
    }
}
