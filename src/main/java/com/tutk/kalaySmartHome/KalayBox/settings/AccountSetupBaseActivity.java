/*
 * Base activity that keeps one AccountSetupData alive across recreation and gives empty defaults
 * for every Callback method, so subclasses override only the steps they handle. onCreate takes the
 * data from saved state if there is any, else from the launch intent's extras, else builds a fresh
 * one. onSaveInstanceState writes it back under the same key. The action bar's home item behaves
 * like Back.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public class AccountSetupBaseActivity extends Activity
		implements AccountSetupBaseFragment.Callback {

    private final String TAG = "AccountSetup";
    
	/**
	 * Never null once onCreate has run.
	 */
	protected AccountSetupData mSetupData;
	
	private final String EXTRA_ACCOUNT_SETUP_REASON = 
            "AccountSetupBaseActivity.account_setup_reason";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Retrieve current state
        if (savedInstanceState != null) {
            // Retrieve data from previous state
            mSetupData = savedInstanceState.getParcelable(
                    AccountSetupData.EXTRA_SETUP_DATA);
        } else {
        	Bundle b = getIntent().getExtras();
        	if (b != null) {
        		mSetupData = b.getParcelable(AccountSetupData.EXTRA_SETUP_DATA);
        	}
        }
        
        // Covers a launch without extras and a bundle that lacks the key.
        if (mSetupData == null)
        mSetupData = new AccountSetupData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存当前数据状态
        outState.putParcelable(AccountSetupData.EXTRA_SETUP_DATA, mSetupData);
    }
    
    /**
     * Activity接口
     */
    @Override
    public void onLogin()
    {
    	
    }
    
    @Override
    public void onForgotPassword()
    {
    	
    }
    
    @Override
    public void onSignupAccount() 
    {
    	
    }
    
    @Override
    public void onSendChangePasswordRequest() {
    	
    }
    
    @Override
	public void onVerifyChangePassword() {

	} 
    
    @Override
    public void onConfirmSignupAccount() 
    {
    	
    }
    
    @Override
    public void onCancelSignupAccount() 
    {
    	
    }
    
    @Override
    public void onVerifySignupAccount() 
    {
    	
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow pops the fragment back stack or finishes, exactly as Back does; ret
			// stays true to mark the item handled.
			super.onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
