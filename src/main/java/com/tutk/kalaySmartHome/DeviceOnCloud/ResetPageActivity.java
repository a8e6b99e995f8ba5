/*
 * Lets a user request a password-reset mail. The entered address is checked against an email
 * pattern on the UI thread, then ResetTask sends it to VSaaS_JSON_API.UserAPI_ForgotPassword in
 * the background while a progress dialog is shown. onPostExecute turns the reply into an OK
 * dialog. The dialog listener registered in onResume sends the user to LoginPageActivity when
 * click receives RESET_SUCCESS. onStop cancels any running task and closes the progress dialog, so
 * a result arriving after the screen is left is not shown.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import appteam.Utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPageActivity extends SherlockActivity implements Custom_Ok_Dialog.DialogListener
{
	private ImageButton bar_left_btn = null;
	private EditText edit_email = null;	
	private Button reset_btn = null;
	private ResetTask mResetTask;
	/**
	 * Action code passed with both server outcomes to showDlgAction; click compares the request
	 * against it to decide whether to open the login page.
	 */
	private final int RESET_SUCCESS = 0 ;
	private IOTCProgressDialog mProgressDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();
		actionbar.hide();
		setContentView(R.layout.reset_page);
		
		Utils.setupAutoHideSoftKeyboard(this,  findViewById(R.id.parent));
	
		final Pattern pattern = Pattern
		.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		RelativeLayout mTitle = (RelativeLayout)findViewById(R.id.title_bar_layout);	
		bar_left_btn = (ImageButton)mTitle.findViewById(R.id.bar_left_btn);			
		bar_left_btn.setVisibility(View.VISIBLE);		
		bar_left_btn.setBackgroundResource(R.drawable.back_left);
		bar_left_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{				
				finish();
			}			
		});		
		
		edit_email = (EditText)findViewById(R.id.edit_email);   
		reset_btn= (Button)findViewById(R.id.reset_btn);	
		reset_btn.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				String input = edit_email.getText().toString() ;
				Matcher matcher = pattern.matcher(input);					
				
				// Only a matching address starts a request; otherwise an error dialog is shown and
				// no task runs.
				if(matcher.matches())
				{				
					showProgressDialog();
					// A new task is created for each tap, since an AsyncTask instance can be
					// executed only once.
					mResetTask = new ResetTask();
					mResetTask.execute(new String[] { edit_email.getText().toString() });	
				}
				else
				{
					showDlg(getString(R.string.tips_email_effective_judge_2));
				}								
			}
		});	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on every resume so this activity is the listener for OK dialog clicks
		// whenever it returns to the foreground.
		Custom_Ok_Dialog.registDialogListener(this);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		// Cancelling means onPostExecute is not called for this task, so the progress dialog must
		// be closed here instead.
		if(mResetTask != null)
		{
			mResetTask.cancel(true);
			mResetTask = null;					
		}
		hideProgressDialog();
		super.onStop();
	}
	
	/**
	 * Posts to the UI thread so it can be called from any thread; the action value travels with
	 * the dialog so the registered listener can act on it.
	 */
	private void showDlgAction(final String msg,final String ok,final int action)
	{
		runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this,msg,ok,action);
				dlg.show();
			}
		});
	}
	
	private void showDlg(final String msg)
	{
		runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this,msg,getString(R.string.ok));
				dlg.show();
			}
		});
	}
	
	class ResetTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// Returns the raw reply, which may be null or the no-network marker; all parsing is
			// left to onPostExecute on the UI thread.
			String strReturn = null;
			String Mail = String.valueOf(params[0]);
			String response = VSaaS_JSON_API.UserAPI_ForgotPassword(Mail);
			strReturn = response ;									
			return strReturn;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		}

		@Override
		protected void onPostExecute(String result) 
		{
			JSONObject jsonObject;
			try
			{	
				// Skips all UI work when the activity is already finishing, so no dialog is
				// attached to a closing window.
				if (!ResetPageActivity.this.isFinishing())
				{
					hideProgressDialog();
					// Three cases: a null reply shows a connection-failed tip, the no-network
					// marker shows a no-network tip, and otherwise the JSON code field decides,
					// where "1" shows the mail-sent message with a login button.
					if(result != null)
					{
						if(result.equals("VSaaS_API_ERR_NO_NETWORK"))
						{
							showDlg(getString(R.string.txt_no_network));
						}
						else
						{
							jsonObject = new JSONObject(result);		
							Glog.D("ResetPageActivity", "JSON Response "+ result);
							if(jsonObject.getString("code").equals("1"))
							{
								// Both outcomes pass RESET_SUCCESS as the action, which click
								// treats as a move to the login page.
								showDlgAction(getString(R.string.send_mail),getString(R.string.login),RESET_SUCCESS);		
							}
							else 
							{
								showDlgAction(getString(R.string.tips_email_effective_judge_2),getString(R.string.ok),RESET_SUCCESS);											
							}
						}
					}
					else
					{
						showDlg(getString(R.string.tips_wifi_connect_failed));					
					}
				}
			}				
			catch (JSONException e)
			{
				e.printStackTrace();
				showDlg(getString(R.string.tips_wifi_connect_failed));
			}																
		}
	}

	@Override
	public void click(int Request) 
	{
		if (Request == RESET_SUCCESS)
		{			
		    Intent mainIntent = new Intent(this, LoginPageActivity.class);
		    this.startActivity(mainIntent);	
			finish();
		}
	}
	
	private void showProgressDialog()
	{
		mProgressDialog = IOTCProgressDialog.show(this, null,getString(R.string.txt_processing), false, false);
	}
	
	/**
	 * Dismissal runs on the UI thread and nulls the field, so calling it twice, as onPostExecute
	 * and onStop may, dismisses only once.
	 */
	private void hideProgressDialog()
	{
		runOnUiThread(new Runnable()
		{
			public void run() 
			{
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}
}
