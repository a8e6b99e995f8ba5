/*
 * Shows and edits the recording settings of one camera: its password, channel, recording type and
 * storage location. The camera's CameraInfo arrives in the fragment arguments, and
 * onActivityCreated builds the three spinners and asks mCallback for the camera status and the
 * disk list. The channel spinner and save button stay disabled, and the pickers spin, until
 * onCameraChecked and onStorageChecked fill the lists. Tapping a picker after a failed reply sends
 * that request again. Saving copies the widget values back into the same CameraInfo and sends it
 * twice through mCallback. onCameraSetted leaves the screen on result code 1 or shows the error
 * otherwise.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.DiskInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingCameraFragment extends DeviceSettingBaseFragment implements View.OnClickListener{

	/**
	 * Argument key for the parcelable CameraInfo; it must be present, since onCreateView reads
	 * fields of the result straight away.
	 */
	public static final String BUNDLE_KEY_CAMERA_INFO = "DeviceSettingCameraListFragment.CameraInfo";
	/**
	 * The camera being edited; clickSetCameraInfo writes the user's choices into this same object
	 * before handing it to the callback.
	 */
	private CameraInfo mCameraRecordInfo;

	//UI
	private TextView mCameraUidText;
	private EditText mChangeCameraPasswordEdit;
	private Spinner mCameraStorageLocationSpinner;
	private Spinner mCameraChannelSpinner, mCameraRecordingTypeSpinner;
	private ImageView mStoragePicker,mChannelPicker, mRecordingTypePicker;
	private ImageButton mRemoveDeviceBtn;
	private Button mSaveDeviceBtn;
	private TextView mRecordingtypeText, mStatusText;
	
	//adapter
	private ArrayAdapter<CharSequence> mAdapterRecordingPathFlip, mAdapterChannelFlip;
	/**
	 * Backs the recording-type spinner; which of its rows can be picked depends on the selected
	 * channel.
	 */
	private RecordingTypeArrayAdapter<CharSequence> mAdapterRecordingTypeFlip;

	/**
	 * Parallel lists: entry i of diskNameList is the label shown in the storage spinner, and entry
	 * i of diskPathList is the remote path that gets saved. Both end in "/CameraRecord".
	 */
	private List<CharSequence> diskNameList = new ArrayList<CharSequence>(), 
			diskPathList = new ArrayList<CharSequence>();
	/**
	 * Channel numbers as strings, in the order the spinner shows them, so a spinner position is
	 * not a channel number and must be looked up here.
	 */
	private List<CharSequence> mChannelList = new ArrayList<CharSequence>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting_camera, container, false);
		// Read before any widget below, because the UID, password and status texts all come from
		// it.
		mCameraRecordInfo = getArguments().getParcelable(BUNDLE_KEY_CAMERA_INFO);

		mCameraUidText = (TextView) UiUtilities.getView(view, R.id.camera_uid_text);
		mCameraUidText.setText(mCameraRecordInfo.mUID);
		mChangeCameraPasswordEdit = (EditText) UiUtilities.getView(view, R.id.camera_password_edit);
		mChangeCameraPasswordEdit.setText(mCameraRecordInfo.mCameraPassword);

		mCameraStorageLocationSpinner =
				(Spinner) UiUtilities.getView(view, R.id.camera_storage_location_spinner);

		mCameraChannelSpinner =
				(Spinner) UiUtilities.getView(view, R.id.camera_channel_spinner);
		mCameraRecordingTypeSpinner = 
				(Spinner) UiUtilities.getView(view, R.id.camera_recording_type_spinner);

		mStoragePicker = (ImageView) UiUtilities.getView(view, R.id.storage_picker);
		mStoragePicker.setOnClickListener(this);
		mChannelPicker = (ImageView) UiUtilities.getView(view, R.id.channel_picker);
		mChannelPicker.setOnClickListener(this);
		// No click listener is set on this picker; showRecordingTypePicker only shows or hides it.
		mRecordingTypePicker = (ImageView) UiUtilities.getView(view, R.id.recording_type_picker);

		mSaveDeviceBtn = (Button) UiUtilities.getView(view, R.id.save_device_button);
		mSaveDeviceBtn.setOnClickListener(this);
		
		mRecordingtypeText = (TextView) UiUtilities.getView(view, R.id.camera_recording_type);
		mStatusText = (TextView) UiUtilities.getView(view, R.id.camera_status);
		mStatusText.setText(getString(R.string.loading_notify));
		// Replaces the loading text at once with a status built from the CameraInfo passed in the
		// arguments.
		mStatusText.setText(DeviceStatusCode.getCameraTextByStatus(getActivity(), mCameraRecordInfo.mCameraStatus));
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		super.onActivityCreated(savedInstanceState);

		// The adapters keep these exact list objects, so later replies clear and refill them
		// rather than assigning new lists.
		mChannelList = new ArrayList<CharSequence>();
		mAdapterChannelFlip = new ArrayAdapter<CharSequence>(mContext, R.layout.spinner, mChannelList);
		mAdapterChannelFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCameraChannelSpinner.setAdapter(mAdapterChannelFlip);
		// The channel list is still empty here; the real selection is made in onCameraChecked once
		// the channels arrive.
		mCameraChannelSpinner.setSelection(mCameraRecordInfo.mChannel);

		//Get resource as array
		final String[] recordingTypeArray = mContext.getResources().getStringArray(R.array.recording_type_item);
		mAdapterRecordingTypeFlip = new RecordingTypeArrayAdapter<CharSequence>(mContext, R.layout.spinner);
		mAdapterRecordingTypeFlip.addAll(recordingTypeArray);
		mAdapterRecordingTypeFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCameraRecordingTypeSpinner.setAdapter(mAdapterRecordingTypeFlip);
		// The record mode is used directly as a row index into R.array.recording_type_item, so
		// mode N selects the Nth string.
		mCameraRecordingTypeSpinner.setSelection(mCameraRecordInfo.mRecordMode);
		mCameraRecordingTypeSpinner.setEnabled(true);

		diskPathList = new ArrayList<CharSequence>();
		diskNameList = new ArrayList<CharSequence>();
		mAdapterRecordingPathFlip = new ArrayAdapter<CharSequence>(mContext, R.layout.spinner, diskNameList);
		mAdapterRecordingPathFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCameraStorageLocationSpinner.setAdapter(mAdapterRecordingPathFlip);

		// Both replies come back asynchronously, to onCameraChecked and onStorageChecked, in
		// either order.
		mCallback.onRequestCameraStatus(mCameraRecordInfo.mUID, mCameraRecordInfo.mCameraPassword);

		mCallback.onRequestGetDiskInfo();

		// Kept off until channels load; onCameraChecked turns them on, and onStorageChecked turns
		// them on only if channels are already there.
		setEnableCameraSettings(false);
		changeChannelPickerAsLoading();
		changeStoragePickerAsLoading();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard opened for the password field before the fragment pauses.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onStop() {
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

	/**
	 * Controls only the channel spinner and the save button; the storage and recording-type
	 * spinners keep their own enabled state.
	 */
	private void setEnableCameraSettings(boolean isEnable){
		mCameraChannelSpinner.setEnabled(isEnable);
		mSaveDeviceBtn.setEnabled(isEnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Change_password_button:
				mCallback.onRequestEditPassword();
				break;
			case R.id.disk_nickname_layout:
				mCallback.onRequestEditDiskName();
				break;
			// The picker can only be clicked in its reload state after a failed reply, so this
			// branch is a retry.
			case R.id.storage_picker:
				mCallback.onRequestGetDiskInfo();
				setEnableCameraSettings(false);
				changeStoragePickerAsLoading();
				break;
			case R.id.channel_picker:
				mCallback.onRequestCameraStatus(mCameraRecordInfo.mUID, mCameraRecordInfo.mCameraPassword);
				setEnableCameraSettings(false);
				changeChannelPickerAsLoading();
				break;
			case R.id.save_device_button:
				clickSetCameraInfo();
				break;
			default:
		}
	}

	/**
	 * Only the camera status is requested again here; the disk list is not.
	 */
	@Override
	protected void onRefreshUIAfterServiceConnected(){
		mCallback.onRequestCameraStatus(mCameraRecordInfo.mUID, mCameraRecordInfo.mCameraPassword);
	}

	@Override
	public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result){
		// Result code 1 means success; any other code is shown appended to the generic API error
		// text.
		if(result.mResultCode != 1){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport cameraSupport){
		// mChannel is a channel number, so the entry holding that number is selected. With keys
		// {0,1}, channel 1 is at position 1; with keys {1,2}, channel 1 is at position 0.
		if(result.mResultCode == 1){
			mChannelList.clear();
			// The channels are the keys of the supported-channel map, listed in the map's
			// iteration order.
			for (int channel : cameraSupport.mSupportCahnnel.keySet()) {
				mChannelList.add(String.valueOf(channel));	
			}
			mAdapterChannelFlip.notifyDataSetChanged();
			// For example, with keys {2,3} and a saved channel of 1, indexOf gives -1 and Math.max
			// selects position 0.
			mCameraChannelSpinner.setSelection(Math.max(0, mChannelList.indexOf(String.valueOf(mCameraRecordInfo.mChannel))));
			// Each successful reply installs a new listener holding that reply's CameraSupport.
			mCameraChannelSpinner.setOnItemSelectedListener(new OnItemSelectedListener(cameraSupport));
			setEnableCameraSettings(true);
			changeChannelPickerAsDone();
		}else{
			changeChannelPickerAsRequestReload();
		}
	}

	@Override
	public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo){
		if(result.mResultCode == 1) {
			diskPathList.clear();
			diskNameList.clear();
			int Selection = 0;
			for (int i = 0; i < diskList.size(); i++) {
				// The last disk whose remote path plus "/CameraRecord" equals the saved path wins.
				// For example, "/mnt/a" matches a saved "/mnt/a/CameraRecord". With no match,
				// position 0 is selected.
				if ((mCameraRecordInfo.mRecordPath).equals(diskList.get(i).mRemotePath + "/CameraRecord")) { 
					Selection = i;
				}
				diskPathList.add(diskList.get(i).mRemotePath + "/CameraRecord");
				diskNameList.add(diskList.get(i).mDiskName + "/CameraRecord");
			}

			mAdapterRecordingPathFlip.notifyDataSetChanged();
			mCameraStorageLocationSpinner.setSelection(Selection);
			// Saving reads the channel list, so the controls are enabled only once channels have
			// loaded.
			if (!mChannelList.isEmpty()) {
				setEnableCameraSettings(true);
			}
			changeStoragePickerAsDone();
		} else {
			changeStoragePickerAsRequestReload();
		}
	}

	/**
	 * On every channel change, narrows the recording-type spinner to the modes that channel
	 * supports.
	 */
	class OnItemSelectedListener implements  android.widget.AdapterView.OnItemSelectedListener {
		CameraSupport  mCameraSupport;
		public OnItemSelectedListener(CameraSupport cameraSupport){
			mCameraSupport = cameraSupport;
		}

		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			// Maps the position to a channel and then to its modes; for example, the list
			// ["1","2"] at position 1 gives channel 2, then mSupportCahnnel.get(2).
			int channel = Integer.parseInt(mChannelList.get(position).toString()); 
			List<Integer> recordingModeList = mCameraSupport.mSupportCahnnel.get(channel);
			// Only changes which rows isEnabled allows; the current recording-type selection is
			// left as it is.
			mAdapterRecordingTypeFlip.setRecordingTypeList(recordingModeList);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	}

	/**
	 * Array adapter that enables a row only when its position appears in the supported mode list,
	 * because a row position equals a record mode value.
	 */
	class RecordingTypeArrayAdapter<CharSequence> extends ArrayAdapter<CharSequence> {
		private List<Integer> mRecordingTypeList = new ArrayList<Integer>();
		public RecordingTypeArrayAdapter(Context context, int resource) {
			super(context, resource);
		}
		public void setRecordingTypeList(List<Integer> recordingModeList){
			mRecordingTypeList.clear();
			// Copies the elements into the adapter's own list, so later changes to the caller's
			// list do not affect it.
			mRecordingTypeList.addAll(recordingModeList);
		}
		@Override
		public boolean isEnabled(int position) {
			// Before any channel is selected the list is empty, so every row is disabled; with
			// [0,2], rows 0 and 2 are enabled and row 1 is not.
			return mRecordingTypeList.contains(position);
		}
	}

	/**
	 * Writes the password, channel, mode and path from the widgets into mCameraRecordInfo, then
	 * sends two requests with it.
	 */
	private void clickSetCameraInfo(){ 
		mCameraRecordInfo.mCameraPassword = mChangeCameraPasswordEdit.getText().toString();
		int channelPosition = mCameraChannelSpinner.getSelectedItemPosition();
		// Position -1 means nothing is selected; the next lines store channel 0 in that case.
		mCameraRecordInfo.mChannel = channelPosition == -1 ? -1 : Integer.parseInt(mChannelList.get(channelPosition).toString());
		if(mCameraRecordInfo.mChannel == -1) {
			mCameraRecordInfo.mChannel=0;
		}
		// The spinner position is stored as the mode, the same mapping used when the spinner is
		// built.
		mCameraRecordInfo.mRecordMode = mCameraRecordingTypeSpinner.getSelectedItemPosition();
		int selectStorageIdx = mCameraStorageLocationSpinner.getSelectedItemPosition();
		// The range check keeps the previous path when no disk is selected or the disk list is
		// empty.
		if((selectStorageIdx>-1) && (selectStorageIdx<diskPathList.size()) ){
			mCameraRecordInfo.mRecordPath = (String)diskPathList.get(selectStorageIdx);
		}
		// The path request is sent first, then the full camera settings, both with the same
		// object.
		mCallback.onRequestSetCameraRecordingPath(mCameraRecordInfo);
		mCallback.onRequestSetCamera(mCameraRecordInfo);
	}

	@Override
	public void onCameraSetted(CloudDeviceRequestResult result) {
		// Loading ends before the result is checked, so it stops on both success and failure.
		mCallback.onLoadingFinish();
		if(result.mResultCode == 1){
			getActivity().onBackPressed();
		}else{
			// resultErrorCord can return null; in that case the raw code is shown with the generic
			// error text.
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if(Massage == null){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onCameraRemoved(CloudDeviceRequestResult result) {
		mCallback.onLoadingFinish();
		if(result.mResultCode == 1){
			getActivity().onBackPressed();
		}else{
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if(Massage == null){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + result.mResultCode, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Spinning icon, not clickable; the recording-type spinner is hidden and its text label is
	 * shown until channels are known.
	 */
	private void changeChannelPickerAsLoading(){
		Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_picture_animation);

		showRecordingTypePicker(false);
		mChannelPicker.setImageResource(R.drawable.loading_action);
		mChannelPicker.setClickable(false);
		mChannelPicker.startAnimation(rotate);
	}

	private void changeStoragePickerAsLoading(){
		Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_picture_animation);

		mStoragePicker.setImageResource(R.drawable.loading_action);
		mStoragePicker.setClickable(false);
		mStoragePicker.startAnimation(rotate);
	}

	/**
	 * Failure state: a refresh icon that can be clicked to resend the status request.
	 */
	private void changeChannelPickerAsRequestReload(){
		showRecordingTypePicker(false);
		mChannelPicker.setImageResource(R.drawable.request_reflash_action);
		mChannelPicker.setClickable(true);
		mChannelPicker.clearAnimation();
	}

	private void changeStoragePickerAsRequestReload(){
		mStoragePicker.setImageResource(R.drawable.request_reflash_action);
		mStoragePicker.setClickable(true);
		mStoragePicker.clearAnimation();
	}

	/**
	 * Done state is not clickable, so the disk list is not requested again from the picker.
	 */
	private void changeStoragePickerAsDone(){
		mStoragePicker.setImageResource(R.drawable.device_enter);
		mStoragePicker.setClickable(false);
		mStoragePicker.clearAnimation();

	}

	private void changeChannelPickerAsDone(){
		showRecordingTypePicker(true);
		mChannelPicker.setImageResource(R.drawable.device_enter);
		mChannelPicker.setClickable(false);
		mChannelPicker.clearAnimation();

	}

	/**
	 * The spinner and its picker are shown or hidden together, and the text label takes their
	 * place when they are hidden.
	 */
	private void showRecordingTypePicker(boolean isShow){
		mRecordingTypePicker.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mCameraRecordingTypeSpinner.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mRecordingtypeText.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns an empty string before onCreateView has read the arguments.
	 */
	public String getUID(){
		return mCameraRecordInfo != null ? mCameraRecordInfo.mUID : "";
	}

	/**
	 * Always returns true, whatever the fragment's state.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}
}
