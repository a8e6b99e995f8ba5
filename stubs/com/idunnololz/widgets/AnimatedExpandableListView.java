/*
 * Replacement for AnimatedExpandableListView (not served): an ExpandableListView whose adapter
 * gives its children through getRealChildView and getRealChildrenCount. Expanding is not
 * animated.
 */
package com.idunnololz.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Children pass straight to getRealChildView and getRealChildrenCount here, unlike the library,
 * which draws a placeholder while a group animates.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
