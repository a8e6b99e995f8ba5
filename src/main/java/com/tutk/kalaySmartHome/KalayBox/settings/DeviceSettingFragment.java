/*
 * Shows and edits one box device's settings. onCreateView loads the device row by the ID in the
 * fragment arguments and fills the UID, password and nickname fields; the network, AP, Wi-Fi,
 * password and disk-name entries stay disabled unless the online flag enables them.
 * onActivityCreated asks the callback for the firmware version, and onVersionGetted moves the
 * version row through loading, reload and done states. onPause copies the edited fields into
 * mDeviceSettingData and onResume reads them back, so unsaved edits survive a trip to a child
 * screen. Save writes the local row, starts a cloud update task and closes the screen with a
 * result code that depends on whether the password changed.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.DeviceOnCloud.deviceUpdateTask;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

public class DeviceSettingFragment extends DeviceSettingBaseFragment  implements View.OnClickListener {
	/**
	 * Static and true, so every instance of this fragment hides the AP layout in onCreateView.
	 */
	private static boolean mHideNetWorkSetting = true;
	/**
	 * True only after a successful version fetch; onClick uses it to choose between opening the
	 * version screen and retrying the fetch.
	 */
	private boolean mVersionLoadingOk = false;
	/**
	 * Dimmed alpha for the nickname title and arrow while offline; onDeviceConnection(true) raises
	 * both to ARROW_ALPHA.
	 */
	private static final float DISABLE_ARROW_ALPHA = 0.4f;
	private static final float ARROW_ALPHA = 1.0f;
	/**
	 * Shown while saving and dismissed either in the unchanged-password branch of onClick or in
	 * onStop.
	 */
	private IOTCProgressDialog mProgressDialog = null;
	//***UI
	private TextView mDeviceUidText;
	private EditText mDevicePasswordEdit;
	private EditText mDeviceNicknameEdit;
	private Button mEditPasswordBtn;
	private Button mCancelBtn;
	private Button mSaveBtn;
	private ImageButton mRemoveDeviceBtn;
	private View mVersionLayout;
	private ImageView mVersionPicker;
	private ImageView mDeviceSaveNicknameArrow;
	private TextView mDeviceSaveNicknameTitle;
	private View mNetworkSettingLayout;
	private View mAPSettingLayout;
	private View mWifiSettingLayout;
	private View mApLayout;
	private View mDiskNicknameLayout;
	
	//***Data
	private P2PCloudContent.Device mDevice;
	/**
	 * Row ID read from the "DeviceSettingActivity.Device_ID" argument; used to restore mDevice.
	 */
	private long mDeviceID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_device_setting, container, false);
        Utils.setupAutoHideSoftKeyboard(getActivity(), rootView);
        // The arguments must be set and the ID must match a stored row, because mDevice is
        // dereferenced right after it is restored.
        mDeviceID = getArguments().getLong("DeviceSettingActivity.Device_ID");
		mDevice = P2PCloudContent.Device.restoreDeviceWithId(getActivity(), mDeviceID);
		mDeviceUidText = (TextView) (UiUtilities.getView(rootView, R.id.device_uid_text));
		mDeviceUidText.setText(mDevice.mUid);
		
		mDevicePasswordEdit =(EditText) (UiUtilities.getView(rootView, R.id.device_password_edit));
    	mDevicePasswordEdit.setText(mDevice.mAdminPassword);
    	
    	mDeviceNicknameEdit  =(EditText) (UiUtilities.getView(rootView, R.id.device_nickname_edit));	
    	mDeviceNicknameEdit.setText(mDevice.mDeviceName);
    	
    	mDiskNicknameLayout = (View) (UiUtilities.getView(rootView, R.id.disk_nickname_layout));
        mDiskNicknameLayout.setOnClickListener(this);
        // Starts disabled; only onDeviceConnection(true) enables it, as with the password button
        // and the three network entries below.
        mDiskNicknameLayout.setEnabled(false);
        
        mDeviceSaveNicknameTitle = (TextView) (UiUtilities.getView(rootView, R.id.device_save_nickname_Title));
        mDeviceSaveNicknameTitle.setAlpha(DISABLE_ARROW_ALPHA);
        
        mDeviceSaveNicknameArrow= (ImageView) (UiUtilities.getView(rootView, R.id.device_save_nickname_Arrow));
        mDeviceSaveNicknameArrow.setAlpha(DISABLE_ARROW_ALPHA);
        
    	mEditPasswordBtn = (Button) (UiUtilities.getView(rootView, R.id.Change_password_button));
    	mEditPasswordBtn.setOnClickListener(this);
    	mEditPasswordBtn.setEnabled(false);
    	
    	mCancelBtn = (Button) (UiUtilities.getView(rootView, R.id.button_cancel));
    	mCancelBtn.setOnClickListener(this);
    	
    	mSaveBtn = (Button) (UiUtilities.getView(rootView, R.id.button_setting));
    	mSaveBtn.setOnClickListener(this);
    	
    	mVersionPicker = (ImageView) (UiUtilities.getView(rootView, R.id.version_picker));
    	mVersionLayout =  UiUtilities.getView(rootView,R.id.Version_layout);
    	mVersionLayout.setOnClickListener(this);
    	
    	mNetworkSettingLayout =(View) (UiUtilities.getView(rootView,R.id.network_setting_layout));
    	mNetworkSettingLayout.setOnClickListener(this);
    	mNetworkSettingLayout.setEnabled(false);
    	
    	mAPSettingLayout = (View) (UiUtilities.getView(rootView,R.id.ap_setting_layout));
    	mAPSettingLayout.setOnClickListener(this);
    	mAPSettingLayout.setEnabled(false);
    	
    	mWifiSettingLayout = (View) (UiUtilities.getView(rootView,R.id.wifi_setting_layout));
    	mWifiSettingLayout.setOnClickListener(this);
    	mWifiSettingLayout.setEnabled(false);
    	
    	// INVISIBLE hides the AP block but keeps its space in the layout.
    	if(mHideNetWorkSetting){
    		mApLayout = (View) (UiUtilities.getView(rootView, R.id.ap_layout));
			mApLayout.setVisibility(View.INVISIBLE);
    	}
    	
    	// Online state comes only from the launching arguments; onDeviceConnection does nothing
    	// for false, so an offline device keeps the disabled state set above.
    	onDeviceConnection(getArguments().getBoolean("DeviceSettingActivity.DeviceOnline"));
    	//destop back to parentFragment
    	setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		// The version is requested at once. If the service is not bound yet, the refresh flag
		// makes onRefreshUIAfterServiceConnected ask again once it binds.
		boolean connected = mCallback.onResultCheckServiceBinded();
		mCallback.onRequestGetVersion();
		setRefreshUIAfterServiceConnected(!connected);
		// Shows the spinning loader until onVersionGetted reports a result.
		changeVersionGettedAsLoading();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// When the shared holder exists, its device replaces the row loaded in onCreateView,
		// restoring the edits stored by onPause.
		if(mDeviceSettingData != null){
			mDevice = mDeviceSettingData.getDevice();
			mDevicePasswordEdit.setText(mDevice.mAdminPassword);
			mDeviceNicknameEdit.setText(mDevice.mDeviceName);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(mDeviceSettingData != null){
			// The current field text is written back into the holder so the edits reappear in
			// onResume after returning from a child screen.
			mDevice.mAdminPassword = mDevicePasswordEdit.getText().toString();
			mDevice.mDeviceName = mDeviceNicknameEdit.getText().toString();
			mDeviceSettingData.setDevice(mDevice);
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
		super.onPause();
	}

	@Override
	public void onStop() {
		// Closing the dialog here stops it outliving the visible fragment, including in the
		// changed-password path that finishes without dismissing it.
		if (mProgressDialog != null) {
	        mProgressDialog.dismiss();
	        mProgressDialog = null;
	    }
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onBackPressed() {
		// Always reports the back press as handled.
		return true;
	}
	
	/**
	 * Only enables the controls and raises their alpha; a false argument leaves the initial
	 * disabled state unchanged.
	 */
	private void onDeviceConnection(boolean connected){
		
		if (connected) {
			mDeviceSaveNicknameTitle.setAlpha(ARROW_ALPHA);
			
			mEditPasswordBtn.setEnabled(true);
			mDiskNicknameLayout.setEnabled(true);
			
			mWifiSettingLayout.setEnabled(true);
			mAPSettingLayout.setEnabled(true);
			mNetworkSettingLayout.setEnabled(true);
			mDeviceSaveNicknameArrow.setAlpha(ARROW_ALPHA);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.button_cancel:{
			getActivity().onBackPressed();
		}
		break;
		case R.id.Change_password_button:{
			mCallback.onRequestEditPassword();
		}
		break;
		case R.id.disk_nickname_layout:{
			mCallback.onRequestEditDiskName();
		}
		break;
		case R.id.Version_layout:{
			// The version row is enabled only in the done or reload state. Done opens the version
			// screen with the fetched version; reload re-requests it and shows the spinner again.
			if(mVersionLoadingOk){
				mCallback.showVersionUI(mDevice.mUid,mDevice.mDeviceName, mDevice.mId,  mDevice.mVersion );
			}else{
				mCallback.onRequestGetVersion();
				changeVersionGettedAsLoading();
			}
		}
		break;
		case R.id.network_setting_layout:{
			mCallback.showSetNetworkDeail();
		}
		break;
		case R.id.ap_setting_layout:{
			mCallback.showSetAPDeail();
		}
		break;
		case R.id.wifi_setting_layout:{
			mCallback.showSetWifiDeail();
		}
		break;
		case R.id.button_setting:{
			// Returns null when both fields are valid, otherwise the error message to toast.
			String massage = checkPassword(mDevicePasswordEdit.getText().toString(),mDeviceNicknameEdit.getText().toString());
			
			if (massage == null) {
				mProgressDialog = IOTCProgressDialog.show(getActivity(), null, getString(R.string.txt_processing), false, true);
				mProgressDialog.setCancelable(false);	
				String DeviceName = mDeviceNicknameEdit.getText().toString();
				// The old password is captured before update() so the comparison below sees the
				// previous value.
				String oldPwd = mDevice.mAdminPassword;
				String newPwd = mDevicePasswordEdit.getText().toString();
				// The local row is updated first, then the cloud update runs asynchronously with
				// the account credentials, UID, box type ID, name and new password.
				ContentValues contentValue = new ContentValues();
				contentValue.put("device_name", DeviceName);
				contentValue.put("admin_password", mDevicePasswordEdit.getText().toString());
				mDevice.update(getActivity(), contentValue);
				new deviceUpdateTask().execute(CloudAccountInfo.getEmail(getActivity()),
						CloudAccountInfo.getPassword(getActivity()),
						mDevice.mUid, String.valueOf(AccessoryType.BOX.getTypeID()), DeviceName, newPwd);
				// A changed password shows a toast, sets result 19 and finishes the activity. An
				// unchanged one sets 19 if the activity's isChangePCXPassword is set and 20
				// otherwise, then goes back.
				if(!oldPwd.equals(newPwd)){
					Toast.makeText(mContext, getString(R.string.password_password_has_been_changed), Toast.LENGTH_SHORT).show();
					getActivity().setResult(19);
					getActivity().finish();
				}else{
					mProgressDialog.dismiss();
					if(((DeviceSettingActivity) getActivity()).isChangePCXPassword)
						getActivity().setResult(19);
					else
						getActivity().setResult(20);
					getActivity().onBackPressed();
				}
			}else{
				Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show();
			}
		}
		break;
		}
	}
	
	//***ETC

	private String checkPassword(String dev_password, String DeviceName){
		// The password is checked first, so both fields empty yields only the password message.
		// The name is trimmed and the password is not: a name of "  " fails, but a password of " "
		// passes.
		return dev_password.isEmpty() ? mContext.getString(R.string.password_error_code_please_input_the_password) : DeviceName.trim().isEmpty() ? mContext.getString(R.string.device_setting_error_code_cannot_be_empty_notify) : null;
	}
	
	@Override
	protected void onRefreshUIAfterServiceConnected() {
		// Runs once the service binds, repeating the version request that onActivityCreated may
		// have sent too early.
		mCallback.onRequestGetVersion();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onVersionGetted(CloudDeviceRequestResult result , String Version) {
		// Result code 1 means success; the version is stored on mDevice so the version screen can
		// show it.
		if(result.mResultCode == 1){
			mDevice.mVersion = Version;
			changeVersionGettedAsDone();
		}else{
			changeVersionGettedAsReload();
		}
	}

	/**
	 * Disables the row so taps are ignored during the fetch, and starts the rotation animation on
	 * the picker.
	 */
	private void changeVersionGettedAsLoading() {
		Animation rotate = AnimationUtils.loadAnimation( mContext, R.anim.rotate_picture_animation);
		mVersionPicker.setImageResource(R.drawable.loading_action);
		mVersionLayout.setEnabled(false);
		mVersionLoadingOk = false;
		mVersionPicker.startAnimation(rotate);
	}
	/**
	 * Shows a refresh icon and re-enables the row so a tap retries the fetch.
	 */
	private void changeVersionGettedAsReload() {
		mVersionPicker.setImageResource(R.drawable.request_reflash_action);
		mVersionLayout.setEnabled(true);
		mVersionLoadingOk = false;
		mVersionPicker.clearAnimation();
	}
	/**
	 * Shows the enter icon and sets the flag so the next tap opens the version screen.
	 */
	private void changeVersionGettedAsDone() {
		mVersionPicker.setImageResource(R.drawable.device_enter);
		mVersionLayout.setEnabled(true);
		mVersionLoadingOk = true;
		mVersionPicker.clearAnimation();
	}
	
}
