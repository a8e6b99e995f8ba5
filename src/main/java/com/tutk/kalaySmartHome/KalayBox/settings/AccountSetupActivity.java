/*
 * Hosts the account screens in one container. It starts on the login fragment and swaps in the
 * forgot-password, sign-up, change-password and sign-up verification fragments as they report
 * through the Callback methods. Each swap after the first is put on the back stack, so Back
 * returns to the previous form. A login opens P2PCloudMainActivity and closes this activity.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.tutk.kalaySmartHome.KalayBox.P2PCloudMainActivity;
import com.tutk.smarthome.R;

public class AccountSetupActivity extends AccountSetupBaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup);
        
        // Only on first creation; after recreation the FragmentManager restores the fragment
        // already in the container, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
	        FragmentManager fragmentManager = getFragmentManager();
	        // The login fragment is not on the back stack, so Back from it leaves the activity.
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, new AccountLoginFragment())
	                .commit();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onLogin() {
    	Intent i =new Intent(this,P2PCloudMainActivity.class);
    	startActivity(i);
    	// Finishing removes the setup screen, so Back from the main screen does not return to
    	// login.
    	finish();
    }
    
    @Override
	public void onForgotPassword() {
    	FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new AccountForgotPasswordFragment())
                .addToBackStack(null)
                .commit();
	}
    
    @Override
    public void onSignupAccount() {
    	FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new AccountSignupFragment())
                .addToBackStack(null)
                .commit();
    }
    
    @Override
    public void onSendChangePasswordRequest() {
    	FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new AccountChangePasswordFragment())
                .addToBackStack(null)
                .commit();
    }
    
	@Override
	public void onVerifyChangePassword() {
		
	}
    
    @Override
    public void onConfirmSignupAccount() {
    	// Switch to input Active Code
    	FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new AccountVerifySignupFragment())
                .addToBackStack(null)
                .commit();
    }
    
    @Override
    public void onCancelSignupAccount() {
    }
    
    @Override
    public void onVerifySignupAccount() {
    	
    }
}
