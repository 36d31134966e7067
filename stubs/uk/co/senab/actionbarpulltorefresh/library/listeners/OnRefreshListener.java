/* Replacement for ActionBar-PullToRefresh's OnRefreshListener (the library is not served here). */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
