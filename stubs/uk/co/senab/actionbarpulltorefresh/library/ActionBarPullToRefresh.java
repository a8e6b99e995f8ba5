/*
 * Replacement for ActionBar-PullToRefresh's set-up (not served): it puts a PullToRefreshLayout
 * around a view group's children and starts a refresh when a pullable child, scrolled to its top,
 * is pulled down far enough.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	/**
	 * The activity is ignored in this stub, unlike the library, which uses it to show its refresh
	 * header over the action bar; here no header or progress is ever drawn.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private Options options = Options.create().build();
		private ViewGroup into;
		private int[] pullable = new int[0];
		private OnRefreshListener listener;

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
			into = viewGroup;
			return this;
		}

		public SetupWizard theseChildrenArePullable(int... ids) {
			pullable = ids;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(final PullToRefreshLayout layout) {
			while (into.getChildCount() > 0) {
				View child = into.getChildAt(0);
				into.removeViewAt(0);
				layout.addView(child);
			}
			into.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			for (int id : pullable) {
				final View view = layout.findViewById(id);
				if (view != null)
					view.setOnTouchListener(new View.OnTouchListener() {
						private float startY = -1;

						public boolean onTouch(View v, MotionEvent event) {
							boolean atTop = !(v instanceof AbsListView) || !v.canScrollVertically(-1);
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								startY = atTop ? event.getY() : -1;
							else if (event.getAction() == MotionEvent.ACTION_MOVE && startY >= 0 && !layout.refreshing
									&& event.getY() - startY > options.scrollDistance * v.getHeight()) {
								layout.refreshing = true;
								if (listener != null)
									listener.onRefreshStarted(v);
							}
							return false;
						}
					});
			}
		}
	}
}
