/*
 * Shows the screen that follows account creation and lets the user ask the server to send the
 * activation email again. The address comes from the launching intent's "email" extra. The resend
 * button shows a progress dialog and runs ResendTask with that address on a background thread. The
 * task's onPostExecute hides the dialog and shows one of several OK dialogs, chosen by the server
 * reply. onStop also hides the dialog, so it is not left showing once the screen is no longer
 * visible.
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

public class AccountCreatedActivity extends SherlockActivity {
	private static final String TAG = "AccountCreatedActivity";
	private Button resend_btn = null;
	/**
	 * Stays null when the intent has no extras. String.valueOf in ResendTask then turns it into
	 * the text "null" before the API call.
	 */
	private String email = null; 
	/**
	 * Non-null only while a progress dialog is showing. hideProgressDialog resets it, so calling
	 * that method twice does nothing the second time.
	 */
	private IOTCProgressDialog mProgressDialog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionbar = getActionBar();
        // The system action bar is hidden because the account_created layout has its own title bar
        // with a back button.
        mActionbar.hide();
        setContentView(R.layout.account_created);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	email = extras.getString("email");
        }
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
    	RelativeLayout title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
    	ImageButton bar_btn = (ImageButton)title_bar_layout.findViewById(R.id.bar_left_btn); 
    	bar_btn.setVisibility(View.VISIBLE);
    	bar_btn.setBackgroundResource(R.drawable.back_left);
    	bar_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
    		
    	});
    	
    	resend_btn = (Button) findViewById(R.id.resend_btn);
    	resend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is shown before the task starts so that onPostExecute always has a
				// dialog to dismiss.
				showProgressDialog();
				new ResendTask().execute(email);
			}
    		
		});
    }
	
	@Override
    protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		hideProgressDialog();
		super.onStop();
	}
	
	private void showProgressDialog() {
		mProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.txt_processing), false, false);
	}
	
	private void hideProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	class ResendTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = VSaaS_JSON_API.UserAPI_SendActiveEmail(String.valueOf(params[0]));
			return result;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// If the activity is already finishing, no dialog is shown. The progress dialog is
				// then left to onStop.
				if(!AccountCreatedActivity.this.isFinishing()) {
					hideProgressDialog();
					if(result == null) {
						Custom_Ok_Dialog mErrDialog = new Custom_Ok_Dialog(AccountCreatedActivity.this  , getString(R.string.txt_api_tips_err), AccountCreatedActivity.this.getResources().getString(R.string.ok));
						mErrDialog.show();
					} else {
						// The API returns this sentinel text instead of JSON when there is no
						// network, so it is checked before any parsing.
						if(result.equals("VSaaS_API_ERR_NO_NETWORK")) {
							Custom_Ok_Dialog mErrDialog = new Custom_Ok_Dialog(AccountCreatedActivity.this  , getString(R.string.txt_no_network), AccountCreatedActivity.this.getResources().getString(R.string.ok));
							mErrDialog.show();
						} else {
							JSONObject jo = new JSONObject(result);
							Glog.D("JSON Response", result);
							// Code "1" means the email was sent. Any other code shows the generic
							// error. A missing "code" or "message" key throws JSONException, which
							// is caught below.
							if(jo.getString("code").equals("1")){
								Custom_Ok_Dialog mDialog = new Custom_Ok_Dialog(AccountCreatedActivity.this, AccountCreatedActivity.this.getResources().getString(R.string.send_another), AccountCreatedActivity.this.getResources().getString(R.string.ok));
								mDialog.show();
							}else{
								Glog.D("AccountCreatedActivity", "message: " + jo.getString("message"));
								Custom_Ok_Dialog mErrDialog = new Custom_Ok_Dialog(AccountCreatedActivity.this  , getString(R.string.txt_api_tips_err), AccountCreatedActivity.this.getResources().getString(R.string.ok));
								mErrDialog.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				// This also catches a reply that is not valid JSON, and shows the same generic
				// error as a failed request.
				e.printStackTrace();
				Custom_Ok_Dialog mErrDialog = new Custom_Ok_Dialog(AccountCreatedActivity.this  , getString(R.string.txt_api_tips_err), AccountCreatedActivity.this.getResources().getString(R.string.ok));
				mErrDialog.show();
			}
		}
	}
}
