/*
 * Replacement for SlidingMenu (not served), with the members the app calls: a menu behind the
 * activity's content. attachToActivity moves the content into this view, above the menu, and
 * toggle slides it aside to show the menu, with the shadow along the content's edge, or back. The
 * menu opens with toggle only: drag gestures (mode, touch mode) are not simulated.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int behindOffset;
	private float fadeDegree;
	private boolean showingMenu;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow = new View(context);
		shadow.setVisibility(View.INVISIBLE);
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layout) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, behind, true);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffsetRes(int dimen) {
		behindOffset = getResources().getDimensionPixelSize(dimen);
	}

	/** The shadow is the drawable itself, this wide, just beside the content's edge while the menu shows. */
	public void setShadowWidthRes(int dimen) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(dimen);
	}

	public void setShadowDrawable(int drawable) {
		shadow.setBackgroundResource(drawable);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Puts the activity's content above the menu, and this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		toggle(true);
	}

	/** Shows the menu by sliding the content right, leaving behindOffset of it in view; or hides it. */
	public void toggle(boolean animate) {
		showingMenu = !showingMenu;
		behind.setVisibility(showingMenu ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(showingMenu ? 1 : 1 - fadeDegree);
		shadow.setVisibility(showingMenu ? View.VISIBLE : View.INVISIBLE);
		float shift = showingMenu ? Math.max(0, getWidth() - behindOffset) : 0;
		if (animate) {
			above.animate().translationX(shift);
			shadow.animate().translationX(shift - shadow.getLayoutParams().width);
		} else {
			above.setTranslationX(shift);
			shadow.setTranslationX(shift - shadow.getLayoutParams().width);
		}
	}
}
