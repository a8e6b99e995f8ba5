/*
 * Lets the user change the password of a device that was just added. onCreate reads the UID,
 * current password, class code, names and optional version from the intent extras. It then either
 * reuses a known gateway from AllDeviceList or asks SmartDevFactory for a new device object,
 * keeping it as a gateway, an Outlet_Abocom or a camera that is reconnected on a worker thread.
 * The password button checks both fields and then either sends cmd8ChangePassword to the gateway
 * and waits for receiveGatewaySetting, or starts TaskChangePwd directly for a camera.
 * TaskChangePwd updates the password through VSaaS_JSON_API, stores it locally and finishes with
 * RESULT_OK. Failures raise a Custom_Ok_Dialog whose click comes back through click() to back(),
 * which finishes with RESULT_CANCELED.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.Abocom_OutletDelegate;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.Outlet_Abocom;
import com.tutk.smarthome.device.Outlet_STT_PL;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a few of the listener callbacks below do any work; the rest have empty bodies and exist to
 * satisfy the interfaces.
 */
public class Activity_AddDeviceChangePassword extends Activity implements
												   View.OnClickListener,
												   IRegisterSmartDevListener,
												   Outlet_STT_PL.IRegisterSTT_PLOutletListener,
												   Abocom_OutletDelegate,
												   Serializable,
												   IRegisterGatewaySensorListener,
												   IRegisterGatewaySettingListener,
												   IRegisterIOTCListener,
												   Custom_Ok_Dialog.DialogListener {

	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE		= 0;
	/**
	 * Filled either from AllDeviceList or by casting the factory result; when non-null it selects
	 * the gateway path in onClick and takes priority over mCamera.
	 */
	private TUTK_Gateway						mGateway;
	private SmartDevBase mSmartDevBase;
	/**
	 * Set only when the factory returns an Outlet_Abocom; didResponse_ChangePassword and
	 * onEditDevice read its fields.
	 */
	private Outlet_Abocom						myAbocom1;	
 
	private EditText							edittext_confirm_password;
	/**
	 * Three values from the DEVICEVERSION extra, copied onto the gateway's mIotcHACtrl at the end
	 * of onCreate.
	 */
	private char[]								devVer;
	private ClassCode							deviceClassCode;
	
	private String TAG = "Activity_AddDeviceChangePassword";
	
	/**
	 * Replaced by a fresh MyCamera on the connect thread; when non-null and no gateway exists, it
	 * selects the camera path in onClick.
	 */
	private MyCamera mCamera;
	/**
	 * Request code handed to each Custom_Ok_Dialog; click() maps it back to back().
	 */
	private static final int CHANGE_PWD_FAIL = 0x01;
	
	private Button btn_next;
	private Button btn_password;
	private EditText edittext_new_password;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	
	/**
	 * Key under which the result intent carries the trimmed new password on success.
	 */
	public static final String EXTRA_KEY_NEWPASSWORD = "newPassword";
	
	private String mUID;
	/**
	 * The current password; the gateway receives it as the old password and the camera reconnects
	 * with it.
	 */
	private String mPassword;
	private String mProdName;
	
	private String mDevName;
	
	/**
	 * Shared by diaShow and diaDismiss; the cancel listener resets it to null so the next diaShow
	 * builds a new dialog.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		// The title text lives in the custom action bar view set just above, so it is looked up
		// before the content layout is applied.
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_change_password));

		setContentView(R.layout.activity_add_devices_change_password);
		
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));
		
		Bundle bundle = getIntent().getExtras();
		// Each value stays null when the intent carries no extras; the class code arrives as a
		// short and is mapped through ClassCode.map.
		this.deviceClassCode 		= bundle != null ? ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")) : null;
		
		this.mUID = bundle != null ? bundle.getString("UID") : null;
		this.mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
		this.mProdName = bundle != null ? bundle.getString("dev_prodName") : null;
		this.mDevName = bundle != null ? bundle.getString("dev_Name") : null;
		
		// The array must hold at least three values; each is narrowed to a char, so {1,2,3}
		// becomes the chars with codes 1, 2 and 3.
		if(bundle != null && bundle.containsKey("DEVICEVERSION")){
			int[] ver = bundle.getIntArray("DEVICEVERSION");
			devVer = new char[]{(char)ver[0],(char)ver[1],(char)ver[2]};
		}
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		// Both title bar buttons are hidden, so the screen is left only through btn_next, the back
		// key or a dialog.
		bar_left_btn.setVisibility(View.INVISIBLE);
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		
		edittext_new_password=(EditText)findViewById(R.id.edittext_new_password);
		edittext_confirm_password = (EditText)findViewById(R.id.edittext_confirm_password);
		
		btn_next = (Button)findViewById(R.id.btn_next);
		
		btn_password = (Button)findViewById(R.id.btn_password);
		
		edittext_confirm_password=(EditText)findViewById(R.id.edittext_confirm_password);
		edittext_new_password = (EditText)findViewById(R.id.edittext_new_password);
				
		btn_next.setOnClickListener(this);
		btn_password.setOnClickListener(this);
		
		// A gateway already in AllDeviceList is reused as is; only when none is found is a new
		// device object built below.
		if(mUID != null)
			mGateway = AllDeviceList.getGatewayByUID(mUID);
		
		if(mGateway == null) {
			mSmartDevBase = null;
			int nSmartLoc = 0;
			mSmartDevBase = SmartDevFactory.onStart_NewSmartDev(
					Activity_AddDeviceChangePassword.this,
					mUID,
					deviceClassCode,
					mPassword,
					mProdName,
					mDevName,
					nSmartLoc,
					Activity_AddDeviceChangePassword.this);
			// An Abocom outlet answers the password change itself. The cast assumes the factory
			// returns a TUTK_Gateway for every other class code but IP_Camera.
			if (mSmartDevBase instanceof Outlet_Abocom) {
				myAbocom1 = (Outlet_Abocom) mSmartDevBase;
			} else if(deviceClassCode != ClassCode.IP_Camera) {
				if(mSmartDevBase != null) {
					mGateway = (TUTK_Gateway) mSmartDevBase;
					mGateway.delegate_Gateway_Sensor = Activity_AddDeviceChangePassword.this;
				}
			}else {
				if(mSmartDevBase != null) {
					mCamera = ((HomeAutomationCamera)mSmartDevBase).getCamera();
					
					// Reconnect the camera with the current password before allowing the change
					btn_password.setEnabled(false);
					diaShow();
					Thread mConnectThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Any open session is closed before mCamera is replaced by a new
							// MyCamera logged in as "admin" with the stored password. The listener
							// is registered before connect so the session result reaches
							// receiveSessionInfo.
							if(mCamera.isSessionConnected())
								mCamera.disconnect();
							
							mCamera = new MyCamera("temp", mUID, "admin", mPassword);
 
							mCamera.registerIOTCListener(Activity_AddDeviceChangePassword.this);
							mCamera.connect(mUID);
						}
					});
					mConnectThread.start();
				}
			}
		}else {
			mGateway.delegate_Gateway_Sensor = Activity_AddDeviceChangePassword.this;
		}

		// Applies the version to whichever gateway was resolved, whether it was found in the list
		// or built by the factory.
		if(devVer != null && mGateway != null)
			mGateway.mIotcHACtrl.devVer = devVer;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
 
		// Makes this activity the target of Custom_Ok_Dialog clicks while it is visible; onStop
		// clears the registration again.
		Custom_Ok_Dialog.registDialogListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Custom_Ok_Dialog.registDialogListener(null);
	}
 
	private void diaShow(){
		// Builds a dialog only when none is showing, so repeated calls never stack dialogs.
		if(ProgressDialog == null || !ProgressDialog.isShowing()){
			ProgressDialog = IOTCProgressDialog.show(Activity_AddDeviceChangePassword.this,
													null,
													getString(R.string.activity_add_device_progress_loading),
													false,
													true,
													180000);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling ends the wait: the field is cleared and a Custom_Ok_Dialog tagged
					// CHANGE_PWD_FAIL is shown, whose OK leads to back().
					ProgressDialog = null;
					
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
							Activity_AddDeviceChangePassword.this, 
							getString(R.string.tips_change_pwd_timeout), 
							getResources().getString(R.string.ok), 
							CHANGE_PWD_FAIL);
					
					dlg.setCanceledOnTouchOutside(false);
					dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
				}
			});
		}
	}
	
	private void diaDismiss() {
		// Does nothing when no dialog exists or it is already hidden.
		if(ProgressDialog != null && ProgressDialog.isShowing())
			ProgressDialog.dismiss();
	}
	
	@Override 
	protected void onResume() {
        super.onResume();
        // Paired with onPause, so camera callbacks reach this activity only while it is in the
        // foreground.
        if(mCamera != null)
        	mCamera.registerIOTCListener(this);
	}
 
	@Override
    protected void onPause() {
        super.onPause();
        if(mCamera != null)
        	mCamera.unregisterIOTCListener(this);
    }
 	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back() finishes with RESULT_CANCELED, then the default key handling still runs.
			back();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
	            // Leaving through btn_next never changes the password; the result is
	            // RESULT_CANCELED.
	            back();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btn_password:
	            String newPwd = edittext_new_password.getText().toString().trim();
				String confirmPwd = edittext_confirm_password.getText().toString().trim();
				// Both inputs are trimmed first, so a field holding only spaces counts as empty.
				// Emptiness is checked before the two values are compared.
				if(newPwd.isEmpty() || confirmPwd.isEmpty()){
					String ret = getText(R.string.tips_all_field_can_not_empty).toString();
					showAlert (this, getText(R.string.tips_warning), ret , getText(R.string.ok));
				}else if(!newPwd.equals(confirmPwd)){
		            String ret = getText(R.string.tips_new_passwords_do_not_match).toString();
		            showAlert (this, getText(R.string.tips_warning), ret, getText(R.string.ok));
				}else{
	
					if(mGateway != null){
						diaShow();
						// Setting the listener and the setting delegate before sending the command
						// routes the device's reply into receiveGatewaySetting.
						mGateway.listener = Activity_AddDeviceChangePassword.this;
						mGateway.delegate_Gateway_Setting = Activity_AddDeviceChangePassword.this;
						mGateway.cmd8ChangePassword(mPassword, newPwd);
						
					}else if(mCamera != null){
						// Entering the current password again leaves at once with RESULT_CANCELED,
						// without contacting the cloud.
						if(mPassword.equals(newPwd))
							back();
						else{ 
							diaShow();
							// For a camera the cloud call is the whole change; no command goes to
							// the device first.
							new TaskChangePwd().execute(new String[]{mUID, newPwd});
						}
					}
				}
				
				break;
			default:
				break;
		}
	}
 
	private void back() {
		// The result is set before quit so that finish() delivers RESULT_CANCELED to the caller.
		this.setResult(RESULT_CANCELED);
		quit();
	}
	
	private void quit() {
		// The disconnects run on a worker thread, and finish() is called at once without waiting
		// for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				if(mSmartDevBase != null){
					mSmartDevBase.disconnect();
					mSmartDevBase = null;
				}
				
				if(mCamera != null){
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(Activity_AddDeviceChangePassword.this);
				}
			}
		}).start();
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}	
	
	/**
	 * Decodes the whole array as UTF-8 and trims the result; if the charset is refused, the
	 * initial empty value is trimmed and returned.
	 */
	private static String getString(byte[] data) {
		String strRecvMsg = "";
		try {
			strRecvMsg = new String(data, 0, data.length, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRecvMsg.trim();
	}

	// IRegisterSmartDevListener
	@Override
	public void didResponse_M(String strUid, byte nAddr, byte[] strVersion) {
	}
	@Override
	public void didResponse_R(String strUid, byte nAddr, byte nChannel) {
	}
	@Override
	public void didResponse_I(String strUid, byte nAddr, byte nChannel,
			float fCurrent) {
	}
	@Override
	public void didResponse_V(String strUid, byte nAddr, byte nChannel,
			float fVoltage) {
	}
	@Override
	public void didResponse_W(String strUid, byte nAddr, byte nChannel,
			float fWatt) {
	}
	@Override
	public void didResponse_E(String strUid, byte nAddr, byte nChannel,
			float fEnergy) {
	}
	@Override
	public void didResponse_P(String strUid, byte nAddr, byte nChannel,
			float fPowerFactor) {
	}
	@Override
	public void didResponse_Y(String strUid, byte nAddr, boolean bON) {
	}
	@Override
	public void didResponse_S(String strUid, byte nAddr, boolean bON) {
	}
	@Override
	public void didResponse_queryDevicePasswordCompleted(String strUid,
			short usPassResponse) {
	}
	@Override
	public void didResponse_ChangePassword(String strUid, String strOldPassword,
			String strNewPassword, short usPassResponse) {
		Glog.E(TAG, "didResponse_ChangePassword");
		
		// A response of 1 counts as success and 0 as failure; any other value is ignored. On
		// success the pending new password becomes the outlet's password and is persisted, with
		// the product name used as the nickname.
		if(usPassResponse == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			// set title
			alertDialogBuilder.setTitle(R.string.password_password_has_been_changed);

			alertDialogBuilder.setPositiveButton(R.string.ok, null);

			alertDialogBuilder.show();
			
			myAbocom1.mstrPwd = myAbocom1.mstrChangeNewPwd;
			onEditDevice(myAbocom1.mstrUid,
				    			  myAbocom1.mstrProdName,
				    			  myAbocom1.mstrPwd);
		}else if(usPassResponse == 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			// set title
			alertDialogBuilder.setTitle(R.string.tips_change_pwd_failed);

			alertDialogBuilder.setPositiveButton(R.string.ok, null);

			alertDialogBuilder.show();
		}
		
	}
	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
	}
	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
	}
	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
	}
	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
	}
	
	/**
	 * Shows a warning with a single button whose handler does nothing, so the alert only
	 * dismisses.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle)
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
		}).show();
	}
	// Abocom_OutletDelegate
	@Override
	public void didChangeAvChannelStatus(int channelIdx, int nChannelStatus,
			Outlet_Abocom reporter_Abocom_Outlet) {
	}
	@Override
	public void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType,
			byte[] data, Outlet_Abocom reporter_Abocom_Outlet) {
	}
 
	/**
	 * Updates the local database row for the UID. The outlet's in-memory name and password change
	 * only after that write succeeds; an SQLException leaves them unchanged and shows a toast.
	 */
	public void onEditDevice(String strUid, String strDevNickName, String strPassword) {
		
		DatabaseManager dbMgr = new DatabaseManager(Activity_AddDeviceChangePassword.this);

		try{
			dbMgr.updateSmartHomeDeviceInfoByUID(strUid,
											   strDevNickName,
											   strPassword);
			myAbocom1.mstrName = strDevNickName;
			myAbocom1.mstrPwd= strPassword;
		}catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(
					Activity_AddDeviceChangePassword.this,
					R.string.activity_add_device_database_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	// IRegisterGatewaySettingListener
	@Override
	public void receiveGatewaySetting(String uid, CMDType operation,
			boolean isSuccess) {
		// Replies for other UIDs or other operations are ignored.
		if(uid.equals(mUID)) {
			
			if(operation == CMDType.TYPE_8_CHANGE_PASSWORD) {
				
				if(isSuccess) {
					// The new password is read from the field again when the reply arrives, not
					// taken from the value captured at click time.
					String newPwd = edittext_new_password.getText().toString().trim();
					DatabaseManager dbMgr = new DatabaseManager(Activity_AddDeviceChangePassword.this);
					// The local database is updated before the cloud call; TaskChangePwd writes
					// the same password again if the cloud accepts it.
					dbMgr.updateDevicePasswordByDeviceUId(mUID, newPwd);
	
					if(mGateway != null){
						mGateway.mstrPwd = newPwd;
						
						new TaskChangePwd().execute(new String[]{mUID, newPwd});
					}
				}else{
					//error
					Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> allType) {
	}
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus,
			int amount,
			Accessory[] devInfo, boolean isLastCMD) {
	}
	@Override
	public void receive_27_28_AccessoryUpdate(String uid,
			int amount,
			Accessory[] devInfo) {
	}
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid,
			int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
	}
	@Override
	public void receive_30_Device_Report(
			ArrayList<AccessoryDataInfo> myDataInfo) {
	}
	@Override
	public void receiveDeleteAccessory(String uid, int amount,
			int[] accessoryType) {
	}
	@Override
	public void receive_29_DevVer(String uid) {
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> 
			dataInfo) {
		// Only the first entry is checked, so the list must not be empty; a status of 0x01 raises
		// the report dialog.
		if(dataInfo.get(0).status == 0x01){
			showDialogDevicePushToClient(
					this,
					getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo),
					"");
		}
	}
	
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> 
			dataInfo) {
		// Same handling as the 32 report: only the first entry's status decides whether the dialog
		// appears.
		if(dataInfo.get(0).status == 0x01){
			showDialogDevicePushToClient(
					this,
					getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo),
					"");
		}
	}
		
	public void showDialogDevicePushToClient(final Context context , final CharSequence title, final CharSequence message, CharSequence btnTitle) {
		((Activity) this).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
					TextView view = new TextView(context);
					// Converts 10 dp and 20 dp into pixels for the current screen; at a density of
					// 2.0 the padding becomes 20 px at the sides and 40 px above and below.
					float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
					float vh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
					
					view.setPadding((int)h, (int)vh, (int)h, (int)vh);
					view.setTextSize(20);
					view.setText(message);
					dlgBuilder.setView(view);
					
					dlgBuilder.setTitle(title);
					dlgBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(context, ActivityDevicesMain_Gi.class);
							// CLEAR_TOP returns to the existing ActivityDevicesMain_Gi instance,
							// finishing every activity above it, this one included.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
				            ((Activity)context).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
					});
					
					dlgBuilder.setNegativeButton(context.getString(R.string.cancel), null);
					dlgBuilder.show();
				}
			});
	}
	
	// IRegisterIOTCListener
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Only a result code of 2 counts as connected. The UI change is posted to the main thread.
		final boolean isConnected = resultCode == 2;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The button is re-enabled only when onCreate disabled it for the reconnect, so
				// later session reports don't touch it.
				if(btn_password.isEnabled() == false && isConnected == true) {
					btn_password.setEnabled(true);
					diaDismiss();
				}
			}
		});
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Messages from any camera other than the current mCamera are ignored; type 0x333 starts
		// the cloud update with the field's trimmed text.
		if(camera == mCamera)
		{
			switch(avIOCtrlMsgType) {
			case 0x333:
				
				String newPwd = edittext_new_password.getText().toString().trim();
				
				new TaskChangePwd().execute(new String[]{mUID, newPwd});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void click(int request) {
		switch(request)
		{
		// Every failure dialog here uses CHANGE_PWD_FAIL, so acknowledging any of them leaves
		// through back(); other codes are ignored.
		case CHANGE_PWD_FAIL:
			back();
			break;
		default:
			break;
		}
	}
	
	private void showDlg(final String msg, final int action){
		// Can be called from TaskChangePwd or from a worker thread; the dialog is always built on
		// the UI thread, and its action code comes back through click().
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
						Activity_AddDeviceChangePassword.this, 
						msg, 
						Activity_AddDeviceChangePassword.this.getString(R.string.ok), 
						action);
				
				dlg.setCanceledOnTouchOutside(false);
				dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			}
		});
	}
	
	/**
	 * Takes {uid, newPassword}. It first authenticates with the stored cloud account, then updates
	 * the device password and returns the raw reply, or a null or sentinel value when
	 * authentication fails.
	 */
	private class TaskChangePwd extends AsyncTask<String, Integer, String>{

		/**
		 * Saved so that onPostExecute writes the same password to the database; it stays empty
		 * when authentication fails, and that path never reads it.
		 */
		private String newPwd = "";
		@Override
		protected String doInBackground(String... params) {
			
			String email = CloudAccountInfo.getEmail(Activity_AddDeviceChangePassword.this);
			String pwd = CloudAccountInfo.getPassword(Activity_AddDeviceChangePassword.this);
			
			// The authentication result is either null, the no-network sentinel, or the token
			// passed to the update call below.
			String ret = VSaaS_JSON_API.JWT_Auth(email, pwd);
			if(ret == null){
				return null;
			}else if(ret.equals("VSaaS_API_ERR_NO_NETWORK")){
				return ret;
			}
			
			String uid = params[0];
			newPwd = params[1];
			// Cameras use the dedicated password call. Other devices are sent a full update
			// carrying the type ID derived from the class code and the stored device name.
			if(deviceClassCode == ClassCode.IP_Camera){
				ret = VSaaS_JSON_API.DeviceAPI_ChangeDevicePassword(ret, uid, newPwd);
			}else{
				ret = VSaaS_JSON_API.DeviceAPI_Update(ret
													  , uid
													  , String.valueOf(AllDeviceList.classCodeToType (deviceClassCode).getTypeID())
													  , mDevName
													  , newPwd
													  );
			}

			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result means the authentication or update call gave no answer; the sentinel
			// string means no network. Both show a failure dialog.
			if(result == null){
				String ret = getString(R.string.txt_api_tips_err);
				showDlg(ret, CHANGE_PWD_FAIL);
			}else if(result.equals("VSaaS_API_ERR_NO_NETWORK")){
				String ret = getString(R.string.txt_no_network);
				showDlg(ret, CHANGE_PWD_FAIL);
			}else{
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					// Only a "code" field equal to "1" counts as success. The password is then
					// stored locally, returned to the caller under EXTRA_KEY_NEWPASSWORD with
					// RESULT_OK, and the screen quits.
					if(code.equals("1")){
						diaDismiss();
						DatabaseManager dbMgr = new DatabaseManager(Activity_AddDeviceChangePassword.this);
						dbMgr.updateDevicePasswordByDeviceUId(mUID, newPwd);
						
						Intent newPasswordIntent = new Intent();
						newPasswordIntent.putExtra(EXTRA_KEY_NEWPASSWORD, edittext_new_password.getText().toString().trim());
						Activity_AddDeviceChangePassword.this.setResult(RESULT_OK, newPasswordIntent);
						
						quit();
					}else{
						String ret = getString(R.string.txt_api_tips_err);
						showDlg(ret, CHANGE_PWD_FAIL);
					}
				} catch (JSONException e) {
					// A reply that isn't valid JSON or lacks "code" is treated like an API error.
					e.printStackTrace();
					
					String ret = getString(R.string.txt_api_tips_err);
					showDlg(ret, CHANGE_PWD_FAIL);
				}
			}
		}		
	}
}
