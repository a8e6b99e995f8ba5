/*
 * Base for the account form fragments. It wires each fragment to the hosting activity's Callback,
 * hides the keyboard on pause, builds plain text fields and buttons, and runs server calls through
 * AccountTask. The host must implement Callback, because onActivityCreated casts the activity to
 * it. After detach, mCallback becomes a no-op object, so late calls from listeners or tasks do
 * nothing. AccountTask makes its call on a background thread and, back on the main thread, turns
 * the reply into onSuccess or a toast.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;

import org.json.JSONException;
import org.json.JSONObject;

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
        // Throws ClassCastException if the hosting activity does not implement Callback.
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
    	// From here on, callbacks go to the no-op object and no longer reach the activity.
    	mCallback = EmptyCallback.INSTANCE;
    }
    
    @Override
    public void onPause()
    {
    	// Hides the soft keyboard for this fragment's window before it leaves the screen; mContext
    	// comes from onActivityCreated.
    	View v = getView();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        super.onPause();
    }
    
    /** A text field for the account forms, hidden input when it holds a password. */
    protected EditText addField(LinearLayout form, int hint, boolean password) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setSingleLine(true);
        if (password) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        form.addView(field);
        return field;
    }

    protected Button addButton(LinearLayout form, int text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        form.addView(button);
        return button;
    }

    /**
     * One call to the cloud account server off the main thread. Code 1 runs onSuccess; any other
     * reply shows the server's message, and no reply the no-network tip.
     */
    protected abstract class AccountTask extends AsyncTask<Void, Void, String> {
        protected abstract String call();

        protected abstract void onSuccess();

        @Override
        protected String doInBackground(Void... params) {
            return call();
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment was detached while the call ran, so there is no screen to update.
            if (getActivity() == null) return;
            // This default is shown for a null reply, the no-network marker, unparsable JSON, or a
            // failure reply without a message.
            String message = getString(R.string.txt_no_network);
            if (result != null && !result.equals(VSaaS_JSON_API.RESP_HAS_NO_NETWORK)) {
                try {
                    // The server may start its reply with a UTF-8 BOM.
                    JSONObject json = new JSONObject(result.startsWith("\uFEFF") ? result.substring(1) : result);
                    // A reply without the code field throws, which lands in the catch and shows
                    // the default message.
                    if (json.getString(VSaaS_JSON_API.TAG_CODE).equals(VSaaS_JSON_API.RESP_SUCCESS)) {
                        onSuccess();
                        return;
                    }
                    // A failure reply that carries a message shows that text instead of the
                    // default.
                    message = json.optString(VSaaS_JSON_API.TAG_MESSAGE, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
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
    
    /**
     * No-op Callback that fragments switch to after detach.
     */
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
