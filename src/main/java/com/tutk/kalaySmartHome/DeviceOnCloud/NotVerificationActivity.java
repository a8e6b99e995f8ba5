/*
 * Screen for an account that is not yet verified: it lets the user request the activation email
 * again for the address passed in the "email" extra. The resend button shows a progress dialog and
 * runs ReSendTask, whose onPostExecute hides the dialog and turns the result into a message
 * dialog. onStop cancels a pending task and hides the progress dialog.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import org.json.JSONException;
import org.json.JSONObject;

public class NotVerificationActivity extends SherlockActivity {
	private ImageButton bar_left_btn;

	private String email = null;

	private Button resend_btn = null;

	/**
	 * Holds only the most recently started task; onStop cancels it and clears the reference.
	 */
	private ReSendTask mResendTask;
	private IOTCProgressDialog mProgressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use for hide title bar
		final ActionBar actionBar = getActionBar();
		actionBar.hide();

		setContentView(R.layout.not_verifictaion);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras, email stays null and is still passed to ReSendTask as it is.
			email = bundle.getString("email");
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bar_left_btn = (ImageButton) ((RelativeLayout) findViewById(R.id.title_bar_layout))
				.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.back_left);
		bar_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		resend_btn = (Button) findViewById(R.id.resend_btn);

		resend_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showProgressDialog();
				mResendTask = new ReSendTask();
				mResendTask.execute(email);

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		if (mResendTask != null) {
			// After cancel, AsyncTask skips onPostExecute, which is why the progress dialog is
			// hidden separately right below.
			mResendTask.cancel(true);
			mResendTask = null;
		}

		hideProgressDialog();

		super.onStop();
	}

	class ReSendTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String str = VSaaS_JSON_API.UserAPI_SendActiveEmail(String
					.valueOf(params[0]));
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// nothing to do so far.
		}

		@Override
		protected void onPostExecute(String result) {
			if (!NotVerificationActivity.this.isFinishing()) {
				try {

					// Hidden before any branch so that every outcome, including the JSON error,
					// leaves no progress dialog behind.
					hideProgressDialog();

					// A null result gives the generic API error and the no-network sentinel gives
					// the no-network message; both return before any JSON parsing.
					if (result == null) {

						showDlg(getString(R.string.txt_api_tips_err));
						return;
					} else if (result.equals("VSaaS_API_ERR_NO_NETWORK")) {
						showDlg(getString(R.string.txt_no_network));
						return;
					}

					JSONObject jsonResponse = new JSONObject(result);
					Glog.D("NotVerificationActivity", "JSON Response " + result);
					if (jsonResponse.getString("code").equals("1")) {
						// activation email sent again
						showDlg(getString(R.string.send_another));
					} else {
						// Any code other than "1" shows the server's own "message" text, and a
						// missing key falls through to the catch.
						showDlg(jsonResponse.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showDlg(getString(R.string.txt_api_tips_err));
				}
			}

		}

	}

	/**
	 * Posts through runOnUiThread, so callers on any thread may use it; from the UI thread it runs
	 * at once.
	 */
	private void showDlg(final String msg) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
						NotVerificationActivity.this, msg, getString(R.string.ok));
				dlg.show();
			}
		});

	}

	private void showProgressDialog() {
		mProgressDialog = IOTCProgressDialog.show(this, null,
				this.getString(R.string.txt_processing), false, false);
	}

	/**
	 * The null check and the reset make repeated calls harmless, for example from both
	 * onPostExecute and onStop.
	 */
	private void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});

	}
}
