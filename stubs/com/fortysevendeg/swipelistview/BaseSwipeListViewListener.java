/* Replacement for SwipeListView's listener base (not served): the callbacks the app overrides. */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onLongPressFrontView(int position) {
	}
}
