/*
 * Game list attached header whose single top bar is both the click target for the new game
 * callback and the view returned as the plus button.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.skeeball.R;
import com.renvifen.core.modules.home.gamelist.GameListAttachedHeaderView;

import java.util.Map;

public class SkeeballGameListAttachedHeaderView extends GameListAttachedHeaderView {
    View topBar;

    public SkeeballGameListAttachedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachViews() {
        // topBar stays null until attachViews runs, so fillAttachedHeader and getPlusButton need
        // that call to come first.
        topBar = findViewById(R.id.topBar);
    }

    @Override
    public void fillAttachedHeader(Map<String, View.OnClickListener> callbacks) {
        topBar.setOnClickListener(callbacks.get("new game"));
    }

    @Override
    public View getPlusButton() {
        return topBar;
    }

}
