package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The fixed bar above the game list. By default, each child whose tag is a callback key
 * ("achievement", "new game", "stats") gets that key's listener.
 */
public class GameListAttachedHeaderView extends LinearLayout {

    public GameListAttachedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachViews();
    }

    /** Looks up the child views; runs once inflation is done, before fillAttachedHeader. */
    protected void attachViews() {
    }

    public void fillAttachedHeader(Map<String, View.OnClickListener> callbacks) {
        for (Map.Entry<String, View.OnClickListener> entry : callbacks.entrySet()) {
            View button = findViewWithTag(entry.getKey());
            if (button != null) {
                button.setOnClickListener(entry.getValue());
            }
        }
    }

    public View getPlusButton() {
        return findViewWithTag(GameListFragment.ACTION_LISTENER_NEW_GAME);
    }
}
