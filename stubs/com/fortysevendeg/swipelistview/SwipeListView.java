/*
 * Replacement for SwipeListView (not served), with the members the app calls: a ListView whose
 * rows can be opened, their front view slid left to show what lies behind. A tap on a row goes to
 * the listener's onClickFrontView; a long press goes to onLongPressFrontView and, when set, opens
 * the row. Swipe gestures themselves are not simulated.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;

	private final Set<Integer> opened = new HashSet<Integer>();
	private BaseSwipeListViewListener listener;
	private boolean openOnLongPress;
	private float offsetLeft;
	private int swipeMode;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onClickFrontView(position);
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (openOnLongPress && swipeMode != SWIPE_MODE_NONE)
					open(position, true);
				if (listener != null)
					listener.onLongPressFrontView(position);
				return true;
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/** Kept for the app's call; opening always reveals the back view to the same extent. */
	public void setRadio_open(boolean radio) {
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int action) {
	}

	/** How much of an opened row's front view stays in view. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public boolean isOpen(int position) {
		return opened.contains(position);
	}

	/** The front view of the row at this position: the row's first child. */
	private View front(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0 ? ((ViewGroup) row).getChildAt(0) : row;
	}

	private void open(int position, boolean animate) {
		opened.add(position);
		slide(position, animate);
	}

	private void slide(int position, boolean animate) {
		View front = front(position);
		if (front == null)
			return;
		float x = opened.contains(position) ? offsetLeft - front.getWidth() : 0;
		if (animate)
			front.animate().translationX(x);
		else
			front.setTranslationX(x);
	}

	public void closeAnimate(int position) {
		opened.remove(position);
		slide(position, true);
	}

	public void CloseItemNotAnimate(int position) {
		opened.remove(position);
		slide(position, false);
	}

	public void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(opened))
			closeAnimate(position);
	}

	public void closeOpenedItemsNotAnimate() {
		for (Integer position : new HashSet<Integer>(opened))
			CloseItemNotAnimate(position);
	}
}
