/*
 * Shows a screen with three password fields for a lighting accessory or its gateway, checks the
 * input, and sends a change-password command through the accessory or, if none matches, through
 * the gateway itself. On OK the activity registers itself as the gateway's listener and setting
 * delegate so the result comes back to receiveGatewaySetting; onDestroy undoes that registration.
 * A successful result updates the local database and the in-memory gateway, then TaskChangePwd
 * pushes the new password to the cloud. Only after the cloud confirms does the screen return
 * RESULT_OK with the new password and close.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Lighting_Change_Password extends GiSherlockActivity implements View.OnClickListener, 
IRegisterSmartDevListener, IRegisterGatewaySettingListener{

	
	private EditText editText_old_password;
	private EditText editText_new_password;
	private EditText editText_confirm_password;
	
	/**
	 * Current password from the "dev_password" extra; the old-password field is checked against it
	 * before anything is sent.
	 */
	private String strPassword;
	private String strUid;
	
	/**
	 * Accessory id from the "accessoryAID" extra; together with strUid it selects the accessory
	 * that receives the command.
	 */
	private int nAID;
	private Accessory CurrentAccessory;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText(getText(R.string.activity_gateway_title_change_password));
		setContentView(R.layout.activity_gateway_change_password);
		
		//for all EditView to hideKeyboard
		Utils.setupAutoHideSoftKeyboard(this,findViewById(R.id.parent));
		
		showLeftButton(true, this, getString(R.string.activity_gateway_list_cancel));
		showRightButton(true, this, getString(R.string.activity_gateway_list_ok));
		
		editText_old_password 		= (EditText)findViewById(R.id.editText_old_password);
		editText_new_password 		= (EditText)findViewById(R.id.editText_new_password);
		editText_confirm_password 	= (EditText)findViewById(R.id.editText_confirm_password);
		
		// The launching intent must carry extras, because the bundle is used below without a null
		// check.
		Bundle bundle = this.getIntent().getExtras();              
		strUid = bundle.getString("dev_uid");
		strPassword = bundle.getString("dev_password");
		
		nAID = bundle.getInt("accessoryAID");
	}
	@Override
	protected void onDestroy() {
		// Each field is cleared only while it still points at this activity, so a screen that
		// registered on the same gateway later keeps its hooks.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if(mDevice!=null){
			if(mDevice.listener==this) mDevice.listener=null;
			if(mDevice.delegate_Gateway_Setting==this) mDevice.delegate_Gateway_Setting=null;
		}
		super.onDestroy();
	}
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back runs the transition and the event still goes on to super.onKeyDown.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
               doTransitionBack();
               break;
        }
        default:
            break;
        }    
        
        return super.onKeyDown(keyCode, event);
    }

	 @Override
	    public void onClick(View v) {
		 	String old_password,  new_password, confirm_password;
		    switch (v.getId()) {
		    case R.id.txt_bar_left:
		        doTransitionBack();
		        break;
		    case R.id.txt_bar_right:
		    	old_password 		= editText_old_password.getText().toString();
		    	new_password 		= editText_new_password.getText().toString();
		    	// newPwd is kept in a field before validation because the gateway callback and the
		    	// cloud task both read it later; each OK press overwrites it.
		    	newPwd = new_password;
		    	confirm_password 	= editText_confirm_password.getText().toString();
		    	
		    	// The checks run in order: empty fields, wrong old password, then mismatched
		    	// confirmation; each shows a toast and the break skips sending.
		    	if((0 == old_password.length()) || (0 == new_password.length()) || (0 == confirm_password.length())) {
		    		//All of the fields can't be empty!
		    		Toast.makeText(this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
		    		break;
		    	}

		    	// The old-password check ignores letter case, so "Abc" matches "abc".
		    	if(!old_password.equalsIgnoreCase(strPassword)) {
		    		Toast.makeText(this, getText(R.string.add_device_pwd_Error).toString(), Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		    	
		    	if(!new_password.equals(confirm_password)) {
		    		//New passwords do not match.
		    		Toast.makeText(this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		        
		    	// If no gateway matches strUid, no command is sent and no message is shown.
		    	TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		        if(mDevice!=null){
		        	// Registration happens before sending so the reply to this command reaches
		        	// receiveGatewaySetting.
		        	mDevice.listener=this;
		        	mDevice.delegate_Gateway_Setting=this;
		        	// An accessory found for the UID/AID pair is given the gateway's control
		        	// handle and sends the change itself; otherwise the gateway's own command is
		        	// used.
		        	CurrentAccessory=AllDeviceList.getAccByUIDAID(strUid, nAID);
		        	if(CurrentAccessory!=null){
		        		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		        		CurrentAccessory.sendChangePassword(strUid, old_password, new_password);
		        	}else{
		        		 mDevice.cmd8ChangePassword(old_password, new_password);
		        	}
		        }
		        break;
		    default:
		        break;
		    }
	    }
    
    @Override
    public void didResponse_queryDevicePassword(String strUID,
    		short usPassResponse) {
    }
    @Override
    public void didCompleteReadData(String strUID, int result, int i, int read_length,
    		Object thisObject) {
    }
    @Override
    public void connectionStatusChanged(String strUID, DevConnStatus connectionStatus,
    		int nIotcErrCode) {
    }
	@Override
	public void didCompleteWriteData(int RDT_WriteRetVal, String strUID, int sessionID, int channelIdx, int read_length, Object val) {
	}
	
	String newPwd;
	@Override
	public void receiveGatewaySetting(String uid, CMDType operation, boolean isSuccess) {
		// The delegate can report other operations and other devices, so only a change-password
		// result for this UID is handled.
		if(uid.equals(strUid) && operation == CMDType.TYPE_8_CHANGE_PASSWORD){
			if(isSuccess){
				//update local data
				DatabaseManager dab=new DatabaseManager(Activity_Lighting_Change_Password.this);
				// The database and the in-memory gateway are updated before the cloud call, so
				// they keep the new password even if the cloud update later fails.
				dab.updateDevicePasswordByDeviceUId(strUid, newPwd);
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
				mDevice.mstrPwd=newPwd;
				
				// Parameters go in the order doInBackground reads them: UID, device type id as
				// text, new password.
				new TaskChangePwd().execute(strUid, String.valueOf(AllDeviceList.classCodeToType(mDevice.musClassCode).getTypeID()),newPwd);
			}else{
				Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on a worker thread: signs in with the stored cloud account, then updates the device
	 * record with the new password.
	 */
	private class TaskChangePwd extends AsyncTask<String, Integer, String> {
		private String mUID = "";
		private String mDevType = "";
		private String mNewPassword = "";
		private String mName = "";
		
		@Override
		protected String doInBackground(String... params) {
			String jwt = CloudAccountInfo.getEmail(Activity_Lighting_Change_Password.this);
			String password = CloudAccountInfo.getPassword(Activity_Lighting_Change_Password.this);
			// On success the returned text is the token passed to DeviceAPI_Update; null or the
			// no-network marker ends the task early.
			String result = VSaaS_JSON_API.JWT_Auth(jwt, password);
			if (result == null) {
				return null;				
			}
			
			// no network
			if(result.equals("VSaaS_API_ERR_NO_NETWORK") == true ){					
				return result;
			}
			
			mUID = params[0];
			mDevType = params[1];
			mNewPassword = params[2];
			
			result = VSaaS_JSON_API.DeviceAPI_Update(result, mUID, mDevType, null, mNewPassword);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// A null result, from sign-in or update, gives a generic API error toast and the
			// screen stays open.
			if(result == null){
				Toast.makeText(Activity_Lighting_Change_Password.this, 
						getText(R.string.txt_api_tips_err).toString(), Toast.LENGTH_SHORT).show();
				return;				
			}
			
			// no network
			if(result.equals("VSaaS_API_ERR_NO_NETWORK") == true ){ 
				Toast.makeText(Activity_Lighting_Change_Password.this, 
						getText(R.string.txt_no_network).toString(), Toast.LENGTH_SHORT).show();
				return;				
			}
			
			try {
				JSONObject jsonRoot = new JSONObject(result);
				String code = jsonRoot.getString("code");
				// Only a "code" of "1" counts as success; any other code, or a reply that is not
				// JSON, shows the error toast and leaves the screen open.
				if(code.equals("1") == true){
					Intent intent = new Intent();  
					Bundle bundle = new Bundle();
					// The caller gets the new password under the "newPwd" extra.
					bundle.putString("newPwd", newPwd);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					doTransitionBack();
				}
				else{
					Toast.makeText(Activity_Lighting_Change_Password.this, 
							getText(R.string.txt_api_tips_err).toString(), Toast.LENGTH_SHORT).show();					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Activity_Lighting_Change_Password.this, 
						getText(R.string.txt_api_tips_err).toString(), Toast.LENGTH_SHORT).show();				
			}
		}
	}

}
