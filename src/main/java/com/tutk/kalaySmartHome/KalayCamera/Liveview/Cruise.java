/*
 * Drives a four-button cruise selector on an Activity's layout: each click records a mode in
 * mCurStatus, highlights that button and forwards the choice to an optional listener. Highlighting
 * resets all four images to the normal dot and then sets the chosen one, both through
 * runOnUiThread, so the order of these runnables leaves one button highlighted.
 */
package com.tutk.kalaySmartHome.KalayCamera.Liveview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.tutk.smarthome.R;

public class Cruise {
	/**
	 * The STATUS values double as indices into the button array in setFocus, so their order must
	 * match Pan, Tilt, Patrol, Cancel.
	 */
	private final int STATUS_PAN = 0;
	private final int STATUS_TILT = 1;
	private final int STATUS_PATROL = 2;
	private final int STATUS_STOP = 3;
	private final int NORMAL_BG = R.drawable.btn_level_dot;
	private final int FOCUS_BG = R.drawable.large_dot;

	private Activity mActivity = null;

	/**
	 * Starts at stop, matching the initial highlight set in the constructor; only the click
	 * handlers change it.
	 */
	private int mCurStatus = STATUS_STOP;

	private ImageButton mPanIbt = null;
	private ImageButton mTiltIbt = null;
	private ImageButton mPatrolIbt = null;
	private ImageButton mCancelIbt = null;

	private OnCruiseListening mListening = null;

	public Cruise(Activity act) {
		mActivity = act;

		//init UI
		mPanIbt = (ImageButton) mActivity.findViewById(R.id.btn_cruise_pan);
		mTiltIbt = (ImageButton) mActivity.findViewById(R.id.btn_cruise_tilt);
		mPatrolIbt = (ImageButton) mActivity.findViewById(R.id.btn_cruise_patrol);
		mCancelIbt = (ImageButton) mActivity.findViewById(R.id.btn_cruise_stop);
		//set listener
		mPanIbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurStatus = STATUS_PAN;
				setFocus(mCurStatus);
				// With no listener set, a click still changes the highlight.
				if (mListening != null)
					mListening.OnPan();
			}
		});
		mTiltIbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurStatus = STATUS_TILT;
				setFocus(mCurStatus);
				if (mListening != null)
					mListening.OnTilt();
			}
		});
		mPatrolIbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurStatus = STATUS_PATROL;
				setFocus(mCurStatus);
				if (mListening != null)
					mListening.OnPatrol();
			}
		});
		mCancelIbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurStatus = STATUS_STOP;
				setFocus(mCurStatus);
				if (mListening != null)
					mListening.OnCancel();
			}
		});
		//init status
		clearFocus();
		setFocus(STATUS_STOP);
	}

	private void clearFocus() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPanIbt.setImageResource(NORMAL_BG);
				mTiltIbt.setImageResource(NORMAL_BG);
				mPatrolIbt.setImageResource(NORMAL_BG);
				mCancelIbt.setImageResource(NORMAL_BG);
			}
		});
	}

	/**
	 * status must be 0 to 3; for example 2 highlights the patrol button, while any other value
	 * throws ArrayIndexOutOfBoundsException inside the runnable.
	 */
	public void setFocus(final int status) {
		// Clearing first keeps the previously focused button from staying highlighted.
		clearFocus();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageButton[] buttons = { mPanIbt, mTiltIbt, mPatrolIbt, mCancelIbt };
				buttons[status].setImageResource(FOCUS_BG);
			}
		});
	}

	/**
	 * Passing null leaves clicks updating only the highlight.
	 */
	public void setOnCruiseListening(OnCruiseListening listen) {
		mListening = listen;
	}

	/**
	 * Callbacks run from the button click handlers, after the highlight change has been requested.
	 */
	public interface OnCruiseListening {
		public void OnPan();

		public void OnTilt();

		public void OnPatrol();

		public void OnCancel();
	}
}
