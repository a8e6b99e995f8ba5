/*
 * Replacement for SlidingMenu's SlidingFragmentActivity (not served): a FragmentActivity whose
 * behind view (setBehindContentView) becomes a SlidingMenu's menu, attached once the content is
 * set.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layout) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(layout);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (slidingMenu != null && slidingMenu.getParent() == null)
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}
}
