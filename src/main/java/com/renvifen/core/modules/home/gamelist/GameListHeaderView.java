package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The first row of the game list. By default, each child whose tag is one of GameListFragment's
 * ACTION_LISTENER_* keys gets that key's listener.
 */
public class GameListHeaderView extends LinearLayout {

    public GameListHeaderView(Context context) {
        super(context);
    }

    public GameListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fillData(Map<String, View.OnClickListener> callbacks) {
        for (Map.Entry<String, View.OnClickListener> entry : callbacks.entrySet()) {
            View button = findViewWithTag(entry.getKey());
            if (button != null) {
                button.setOnClickListener(entry.getValue());
            }
        }
    }

    public View getTournamentButton() {
        return findViewWithTag(GameListFragment.ACTION_LISTENER_TOURNAMENTS);
    }
}
