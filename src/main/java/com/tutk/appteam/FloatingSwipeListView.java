/*
 * Wraps a ListView in an inflated layout and adds a pull-to-refresh hint above it. A scroll
 * listener records the list's scroll state and resets the hint whenever the list is not
 * touch-scrolling. A touch listener, active only during a touch scroll at the very top, adds up
 * the drag distance. It grows the hint's height in proportion to that distance, then pushes the
 * hint down with a top margin. Releasing after dragging at least the hint height plus 10 dp calls
 * the refresh listener. Separately, a Handler shows the hint for three seconds when
 * showPullDownHint is called.
 */
package com.tutk.appteam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.smarthome.R;

public class FloatingSwipeListView extends RelativeLayout {

	private ListView listView = null;
	private BaseAdapter listViewAdapter = null;

	/**
	 * Extra drag past the hint's full height needed to trigger a refresh. It is also the top
	 * margin used when the hint is shown by itself.
	 */
	private static final int MAX_MARGIN_TOP_IN_DP = 10;        //(in dp)

	private static final int MSG_WHAT_SHOW_PULLDOWN_HINT = 0;
	private static final int MSG_WHAT_CLOSE_PULLDOWN_HINT = 1;

	private OnRefreshListener refreshListener = null;
	private RelativeLayout pullDownHint;    //下拉刷新提示
	private RelativeLayout.LayoutParams params;

	private float overScrollY = 0; // 下拉过了静止状态的距离
	private int pullDownHintHeight = 0;    //下拉隐藏部分的高度
	private float prevY = 0;            //上一次移动事件的Y坐标
	private int scrollState;

	private boolean overScroll = false; //是否上下刷新的control，不能上下刷新的时候就不会有刷新的hint
	/**
	 * Only ever set to true, either when the timed hint closes or when the user starts a touch
	 * scroll. After that, showPullDownHint does nothing.
	 */
	private boolean alreadyShowPullDownHint = false;

	private TextView pullDownHintText;//下拉提示文本
	private boolean pullDownEnable = true;

	/**
	 * The show message places the hint 10 dp down, makes it visible and posts the close message
	 * 3000 ms later. The close message resets the margin, hides the hint and marks it as already
	 * shown.
	 */
	private Handler handler = new Handler() {
		//处理消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WHAT_SHOW_PULLDOWN_HINT:
					params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
					params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
					pullDownHint.setLayoutParams(params);

					pullDownHint.setVisibility(VISIBLE);

					handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_CLOSE_PULLDOWN_HINT), 3000);
					break;

				case MSG_WHAT_CLOSE_PULLDOWN_HINT:
					params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					pullDownHint.setLayoutParams(params);

					pullDownHint.setVisibility(INVISIBLE);

					alreadyShowPullDownHint = true;
					break;

				default:
					break;
			}
		}
	};

	public FloatingSwipeListView(Context context) {
		super(context);
		init();
	}

	public FloatingSwipeListView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public FloatingSwipeListView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init();
	}

	/**
	 * The layout must be inflated before the findViewById calls, because initListView looks up the
	 * list inside it.
	 */
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.floating_swipe_list_view, this, true);
		pullDownHint = (RelativeLayout) findViewById(R.id.pullDownWidget);
		pullDownHintText = (TextView) findViewById(R.id.msg);
		initListView();
	}

	//      将dp转换成px
	private static float convertDPtoPX(Context context, int dp) {
		Resources r = context.getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

	}

	//重置下拉刷新，使其初始化到最初的状态
	private void resetPullDownRefresh() {
		// Clearing overScrollY here also keeps the ACTION_UP check from firing a refresh after a
		// reset.
		overScroll = false;
		overScrollY = 0;
		prevY = 0;
		pullDownHintHeight = 0;

		pullDownHint.setVisibility(RelativeLayout.INVISIBLE);
		params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.setMargins(0, 0, 0, 0);
		pullDownHint.setLayoutParams(params);
		pullDownHintText.setText(getResources().getString(R.string.pull_to_refresh));
		pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_down, 0, 0, 0);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.lstGatewayList);
		setListViewAdapter();
		listView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (pullDownEnable) {
					// Idle and fling states reset the hint, so a fling that passes the top never
					// leaves it drawn.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						resetPullDownRefresh();
					}

					FloatingSwipeListView.this.scrollState = scrollState;
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pullDownEnable) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						// A user drag cancels any pending timed hint: it drops the close message
						// and hides the hint at once.
						if (!alreadyShowPullDownHint) {
							handler.removeMessages(MSG_WHAT_CLOSE_PULLDOWN_HINT);

							params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
							pullDownHint.setLayoutParams(params);

							pullDownHint.setVisibility(INVISIBLE);

							alreadyShowPullDownHint = true;
						}

						View c = listView.getChildAt(0); //childview(0)默认是view的头（即y坐标=0）
						if (c != null) {
							// Estimates the scroll offset by assuming every row is as tall as the
							// first child. It is 0 only when position 0 is first and its top sits
							// at 0.
							int scrolly = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight(); //获取listview当前的y坐标
							//判断第一个项视图是否完全显示
							if (scrolly == 0) { //判断是否滚动到了顶部
								if (!overScroll) {
									// On the first event at the top, the measured height is
									// recorded and the hint starts at height 0. overScrollY only
									// begins growing from the next event.
									overScroll = true;
									/**
									 *  無法用pullDownHint.getHeight()此時會抓到0值，先改getMeasuredHeight
									 *  */
									pullDownHintHeight = pullDownHint.getMeasuredHeight();
									params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
									params.height = 0;
									pullDownHint.setLayoutParams(params);
									pullDownHint.setVisibility(RelativeLayout.VISIBLE);
								} else {
									float y = event.getY();
									// Adds the vertical change since the last event. Dragging back
									// upward subtracts.
									overScrollY = overScrollY + (y - prevY);
								}
								prevY = event.getY();

								// Worked example: with a hint 60 px tall, a 30 px drag gives
								// proportion 0.5 and height 30. At density 2, 10 dp is 20 px, so a
								// 70 px drag gives a margin of 10. A 90 px drag caps the margin at
								// 20 and switches to the release text.
								float proportion = overScrollY / pullDownHintHeight;
								if (proportion >= 1) { //完全显示了下拉第一条时 //提示将可以释放了
									params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
									params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
									if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) { // 超过最大下拉距离
										params.setMargins(0, (int) convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP), 0, 0);
										pullDownHintText.setText(getResources().getString(R.string.release_to_refresh));
										pullDownHintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pulldown_up, 0, 0, 0);
									} else
										params.setMargins(0, (int) (overScrollY - pullDownHintHeight), 0, 0);
									pullDownHint.setLayoutParams(params);

								} else { //下拉第一条中 //显示update数据
									params = (RelativeLayout.LayoutParams) pullDownHint.getLayoutParams();
									// Math.max keeps the height from going negative when the user
									// drags back above the start point.
									params.height = (int) (pullDownHintHeight * Math.max(0f, proportion));
									pullDownHint.setLayoutParams(params);
								}
							} else {
								resetPullDownRefresh();
							}
						}
					} else {
						resetPullDownRefresh();
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Uses the same threshold that switches the hint to the release text, so a
						// refresh fires only once that text has appeared. The hint is reset on
						// every release.
						if (overScrollY - pullDownHintHeight >= convertDPtoPX(getContext(), MAX_MARGIN_TOP_IN_DP)) {
							if (refreshListener != null) {
								refreshListener.refresh();
							}
						}

						resetPullDownRefresh();
					}
				}
				// 默認返回false，所以不影響原本處理事件的流程
				return false;
			}
		});
	}

	public void setPullDownEnable(boolean pullDownEnable) {
		this.pullDownEnable = pullDownEnable;
	}

	public void setOnRefershListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public interface OnRefreshListener {
		void refresh();
	}

	public void setListViewAdapter(BaseAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		setListViewAdapter();
	}

	/**
	 * Setting a null adapter empties the list, and refreshListView does nothing after this.
	 */
	public void clearListViewContent() {
		listViewAdapter = null;
		setListViewAdapter();
	}

	public void setListViewAdapter() {
		listView.setAdapter(listViewAdapter);
	}

	public void refreshListView() {
				if(listViewAdapter != null)
			listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Has no effect once the hint has closed or the user has dragged.
	 */
	public void showPullDownHint() {
		if (!alreadyShowPullDownHint) {
			Message msg = handler.obtainMessage(MSG_WHAT_SHOW_PULLDOWN_HINT);
			msg.sendToTarget();
		}
	}
}
