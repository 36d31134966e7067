/*
 * Replacement for ActionBar-PullToRefresh's PullToRefreshLayout (the library is not served here):
 * a layout that calls its listener once when its content, scrolled to the top, is pulled down
 * far enough, and waits for setRefreshComplete before it does so again.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private static final int PULL_DP = 80;

    OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = !refreshing && atTop() ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startY >= 0
                && event.getY() - startY > PULL_DP * getResources().getDisplayMetrics().density) {
            startY = -1;
            refreshing = true;
            listener.onRefreshStarted(this);
        }
        // Claims the gesture while a pull may start, so that the moves keep coming here.
        return super.dispatchTouchEvent(event) || startY >= 0;
    }

    private boolean atTop() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
