/*
 * Full-screen entry screen with no title bar that offers two routes: log in opens
 * LoginPageActivity and create account opens CreateAccountActivity, both stacked on top because
 * this activity does not finish. Tapping the privacy or EULA label hands its web address to
 * whatever app handles ACTION_VIEW, through the shared onClick switch.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.smarthome.R;

public class LoginActivity extends SherlockActivity implements View.OnClickListener {
	private final static int SPLASH_DISPLAY_TIME = 2000; /* 2 seconds */
	private final static String PrivacyURL="http://partner.example/privacypolicy.aspx";
	private final static String EulaURL="http://partner.example/EndUserLicenseAgreement.aspx";
	private TextView privacy_button; //When you click the button to display the privacy policy
	private TextView eula_button; //When you click the button to display the end-user licence agreement
	private static boolean isFirstLaunch = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);		
				
		// The fullscreen flag is added and the force-not-fullscreen flag cleared so the latter
		// cannot override it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		//start button
		Button login = (Button) findViewById(R.id.login);
		Button createAccount = (Button) findViewById(R.id.createAccount);
			
		login.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(LoginActivity.this , LoginPageActivity.class);
            	LoginActivity.this.startActivity(mainIntent);				
			}});
		
		createAccount.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(LoginActivity.this , CreateAccountActivity.class);
            	LoginActivity.this.startActivity(mainIntent);				
			}});
		
		privacy_button = (TextView)findViewById(R.id.privacy);
		privacy_button.setOnClickListener(this);
		
		eula_button = (TextView)findViewById(R.id.eula);
		eula_button.setOnClickListener(this);

	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onClick(View v) {
		Intent ie;
		// Only the two labels use this activity as their listener; any other id falls to default
		// and does nothing.
		switch(v.getId()) {	
		
			case R.id.privacy:
				ie = new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyURL));
				startActivity(ie); 
				break;
			case R.id.eula:
				ie = new Intent(Intent.ACTION_VIEW, Uri.parse(EulaURL));
				startActivity(ie);
				break;
			default:
				break;
		}
	}

}
