package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base for the setup fragments. The host activity must implement Callback.
 */
public class AccountSetupBaseFragment extends Fragment {

    protected AccountSetupData mAccountSetupData;

    /**
     * Context saved for convenience.
     */
    protected Context mContext;
    
    protected Callback mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
 	public void onActivityCreated(Bundle savedInstanceState)
    {
        mContext = getActivity();
        // Throws ClassCastException if the host activity does not implement Callback.
        mCallback = (Callback) getActivity();
 		super.onActivityCreated(savedInstanceState);
 	}
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// After detach, calls go to a no-op instance instead of the old activity.
    	mCallback = EmptyCallback.INSTANCE;
    }
    
    @Override
    public void onPause()
    {
    	// Hides the keyboard before the fragment leaves the screen. It relies on mContext having
    	// been set in onActivityCreated.
    	View v = getView();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        super.onPause();
    }
    
    public interface Callback {
    	void onLogin();
    	void onForgotPassword();
    	void onSignupAccount();
    	
    	void onSendChangePasswordRequest();
		void onVerifyChangePassword();
    	
    	void onConfirmSignupAccount();
    	void onCancelSignupAccount();
    	void onVerifySignupAccount();
    }
    
    static private class EmptyCallback implements Callback
    {
    	public static final Callback INSTANCE = new EmptyCallback();
    	public void onLogin(){}
    	public void onForgotPassword(){};
    	public void onSignupAccount(){};
    	public void onSendChangePasswordRequest(){};
		public void onVerifyChangePassword(){};
    	public void onConfirmSignupAccount(){};
    	public void onCancelSignupAccount(){};
    	public void onVerifySignupAccount(){};
    }
}
