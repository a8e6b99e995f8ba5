/* Replacement for ActionBar-PullToRefresh's listener (not served). */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
