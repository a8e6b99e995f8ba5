/*
 * Replacement for ActionBar-PullToRefresh's layout (not served): it holds the views that can be
 * pulled, and is refreshing from a pull until setRefreshComplete.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	boolean refreshing;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public void setRefreshComplete() {
		refreshing = false;
	}
}
