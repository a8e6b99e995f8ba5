/*
 * Sign-up screen that collects an email, a password and its confirmation, checks them locally,
 * then sends the signup request on a background task and acts on the server's JSON reply. The
 * create button's listener checks in a fixed order and shows one dialog for the first failure. On
 * success it keeps the email and password in fields, shows a progress dialog and starts
 * CreateTask. CreateTask's onPostExecute dismisses that dialog and either opens the
 * account-created screen with the kept credentials or shows an error. Other controls open the
 * terms page, tick the terms box, go back, or switch to the login screen.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.Utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.WebViewActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends SherlockActivity {

	private TextView txtActionBarRight;
	private final String URL_TERMS = "https://vendor.example/terms/";

	EditText create_email = null;
	EditText create_password = null;
	EditText create_confirmpw = null;
	
	ImageView termofuse_off;
	TextView termofuse = null;
	Button create_btn = null;
	Button already = null;
	private ProgressDialog pbar;
	private ImageButton bar_left_btn;
	/**
	 * Only ever set to true by tapping the checkbox image, so a second tap leaves it ticked.
	 */
	boolean termofuse_off_on = false;
	
	/**
	 * Set just before CreateTask starts and forwarded to AccountCreatedActivity when the reply
	 * code is "1".
	 */
	String email = null;
	String passw = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.create_account);
		
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));
		final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\+\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		bar_left_btn= (ImageButton)((RelativeLayout)findViewById(R.id.title_bar_layout)).findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.back_left);
		bar_left_btn.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		create_email = (EditText) findViewById(R.id.create_email);
		create_password = (EditText) findViewById(R.id.create_password);
		create_confirmpw = (EditText) findViewById(R.id.create_confirmpw);
		
		termofuse = (TextView) findViewById(R.id.termofuse);
		create_btn = (Button) findViewById(R.id.create_btn);
		already = (Button) findViewById(R.id.already);
	
		termofuse_off = (ImageView) findViewById(R.id.termofuse_off);
		
		// termofuse_1 is a format string whose slot is filled with the colored termofuse_2 text
		// before the result is parsed as HTML.
		termofuse.setText(Html.fromHtml(String.format(getResources().getString(R.string.termofuse_1),
				"<font color=\"#1597d5\">" + getResources().getString(R.string.termofuse_2) + "</font>")));
      
		termofuse.setOnClickListener( 
		        new TextView.OnClickListener(){ 
		 
		            @Override 
		            public void onClick(View arg0) { 
		                Intent intent = new Intent(CreateAccountActivity.this, WebViewActivity.class);
		        		final Bundle bundle = new Bundle();
		        		bundle.putString("url", URL_TERMS);
		        		intent.putExtras(bundle) ;
		        		startActivity(intent); 		
		            } 
		        } 
		    ); 
		
		termofuse_off.setOnClickListener( 
		        new ImageView.OnClickListener(){ 
		 
		            @Override 
		            public void onClick(View v) { 
		            	
		             	termofuse_off.setBackgroundResource(R.drawable.account_checkbox_h);
		             	termofuse_off_on=true;
		            } 
		        } 
		    );
		create_btn.setOnClickListener(new Button.OnClickListener(){
	
			@Override
			public void onClick(View arg0) {
				
				String pwd = create_password.getText().toString();
				String comfirmPwd = create_confirmpw.getText().toString();
				// The matcher is built up front but only consulted as the last check.
				Matcher matcher = pattern.matcher(create_email.getText().toString());
				
				// Only the two password fields are checked for emptiness; an empty email passes
				// here and fails the pattern check instead.
				if(pwd.isEmpty() || comfirmPwd.isEmpty()){
					showDialog(getString(R.string.tips_all_field_can_not_empty));
					return;
				}
				
				// Checks run in order: mismatch, length outside 8 to 20 inclusive, terms not
				// ticked, bad email. "abcdefgh" against "abcdefgi" reports the mismatch; "abc" in
				// both reports the length rule.
				if(!pwd.equals(comfirmPwd)){
					showDialog(getString(R.string.tips_new_passwords_do_not_match));

				}else if(pwd.length() < 8 || pwd.length() > 20){
						showDialog(getString(R.string.txt_create_pwd_by_rules));
				}else if(!termofuse_off_on){
					showDialog(getString(R.string.agree_terms_of_use_tip));
				}else if (!matcher.matches()) {
					showDialog(getString(R.string.tips_email_effective_judge));

				} else{	
					// The progress dialog stays up until onPostExecute calls hideProgressDlg.
					pbar = ProgressDialog.show(CreateAccountActivity.this, null, getString(R.string.activity_add_device_progress_loading));
					email = create_email.getText().toString();
					passw = create_password.getText().toString();
					new CreateTask().execute(create_email.getText().toString(), create_password.getText().toString());	

				}
			}
		});
		
		already.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(CreateAccountActivity.this , LoginPageActivity.class);
            	CreateAccountActivity.this.startActivity(mainIntent);
            	finish();
			}});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Posting through runOnUiThread lets this be called from any thread; on the UI thread it runs
	 * at once.
	 */
	private void showDialog(final String msg) {
        this.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
			public void run() {
            	Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this, msg, getResources().getString(R.string.ok));
            	dlg.show();
            }
        });
    }
	
	/**
	 * Clearing pbar after dismissing makes repeated calls do nothing.
	 */
	private void hideProgressDlg() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (pbar != null && pbar.isShowing()) {
                    pbar.dismiss();
                    pbar = null;
                }
            }
        });
    }
	
	class CreateTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String ... params) {
			// The result is the raw reply text, null, or a no-network marker, all told apart in
			// onPostExecute.
			String result = VSaaS_JSON_API.UserAPI_Signup(String.valueOf(params[0]),String.valueOf(params[1]));
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// When the activity is closing, the reply is dropped before any dialog or screen
			// change.
			if (isFinishing() )
				return;
			
			hideProgressDlg();
			
			if(result==null){
				showDialog(getString(R.string.txt_check_network));
			}else if(result.equals("VSaaS_API_ERR_NO_NETWORK")){
				showDialog(getString(R.string.txt_no_network));
			}else{

				JSONObject json;
				try {
					json = new JSONObject(result);
					// optString gives an empty string for a missing code, so logging never throws.
					Glog.D("CreateAccountActivity" , "JSON Response code " + json.optString("code"));
					// "1" means created, "-4" an existing account; any other code shows the
					// server's message. A missing "code" or "message" key throws JSONException,
					// which lands in the network-error dialog.
					if(json.getString("code").equals("1")){
						Intent mainIntent = new Intent(CreateAccountActivity.this, AccountCreatedActivity.class);
						final Bundle bundle = new Bundle();
						bundle.putString("email", email);
						bundle.putString("passw", passw);
						mainIntent.putExtras(bundle); 
	            		CreateAccountActivity.this.startActivity(mainIntent);
	            		finish();
					}else if(json.getString("code").equals("-4")){
						showDialog(getString(R.string.exist_account));
					}else{
						showDialog(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog(getString(R.string.txt_check_network));
				}
			}
		}
	}
}
