/*
 * Lists the cameras attached to one device, which is loaded by the row id passed in the arguments.
 * On activity creation it asks the hosting activity, as Callback, for the camera settings. If that
 * call returns false, it marks the request to be repeated once the service connects. A successful
 * reply stores the camera UIDs under the device's UID in the database, fills the list and shows an
 * empty-state view when there are no cameras. checkCameraList enforces how many cameras may be
 * added, and tapping a row hands that camera to showCameraSettingUI.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.common.CameraInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.device.apis.TunnelManager;
import com.tutk.kalaySmartHome.KalayBox.DeviceStatusCode;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingCameraListFragment extends DeviceSettingBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private String TAG = "DeviceSettingCameraListFragment";
	private ListView mCameraList;
	private CameraListAdapter mCameraListAdapter;

	/**
	 * The device whose cameras are listed; its mUid is the key for the camera UIDs stored in the
	 * database.
	 */
	private P2PCloudContent.Device mDevice;
	/**
	 * Made visible only when a successful reply holds no cameras.
	 */
	private View null_camera_layout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting_camera_list, container, false);
		// The argument "DeviceSettingActivity.Device_ID" must hold the device's row id.
		mDevice = P2PCloudContent.Device.restoreDeviceWithId(getActivity() ,getArguments().getLong("DeviceSettingActivity.Device_ID"));
		
		null_camera_layout = UiUtilities.getView(view, R.id.null_camera_layout);
		mCameraList = (ListView) UiUtilities.getView(view, R.id.list);
		mCameraList.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hosting activity must implement Callback, or this cast throws ClassCastException.
		mCallback = (Callback) getActivity();
		setHasOptionsMenu(true);
		
		mCameraListAdapter = new CameraListAdapter(getActivity());
		mCameraList.setAdapter(mCameraListAdapter);

		boolean result = mCallback.onRequestGetCameraSetting();
		// The flag is set only when the request returned false; onRefreshUIAfterServiceConnected
		// repeats the same request.
		setRefreshUIAfterServiceConnected(!result);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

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

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.camera_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onRefreshUIAfterServiceConnected(){
		mCallback.onRequestGetCameraSetting();
	}

	@Override
	public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfo){

		if(result.mResultCode == 1) {
			mCallback.onLoadingFinish();

			//Store NAS IPCamList
			DatabaseManager manager = new DatabaseManager(getActivity());
			// Collects the UIDs in reply order and hands them to the database for this device; an
			// empty reply passes an empty list.
			ArrayList<String> nasIPCam = new ArrayList<String>();
			for(int i=0; i<cameraInfo.size(); i++){
				CameraInfo info = (CameraInfo)cameraInfo.get(i);
				nasIPCam.add(info.mUID);
			}
			manager.updateMioNasIPCamList(mDevice.mUid, nasIPCam);
			//Set UI
			mCameraListAdapter.setCameraList(cameraInfo);
			if(cameraInfo.isEmpty()){
				null_camera_layout.setVisibility(View.VISIBLE);
			}else{
				null_camera_layout.setVisibility(View.GONE);
			}
			mCameraListAdapter.notifyDataSetChanged();
		} else {
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if(Massage == null){
				Toast.makeText(mContext,mContext.getResources().getString(R.string.api_error_code)+result.mResultCode, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCameraAdded(CloudDeviceRequestResult result){
		if(result.mResultCode == 1) {
			// On success the whole list is requested again, and loading ends in
			// onCameraSettingGetted.
			mCallback.onRequestGetCameraSetting();
		} else {
			mCallback.onLoadingFinish();
			String Massage = DeviceStatusCode.resultErrorCord(getActivity(), result.mResultCode);
			if(Massage == null){
				Toast.makeText(mContext,mContext.getResources().getString(R.string.api_error_code)+result.mResultCode, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, Massage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Counts the cameras from the last loaded list: returns false with a toast at 2 or more when
	 * TunnelManager.IsPCXDevice is set, otherwise at 1 or more. For example, one camera passes in
	 * the IsPCXDevice case and fails in the other.
	 */
	public boolean checkCameraList(){
		if(TunnelManager.IsPCXDevice){
			if(mCameraListAdapter.getCount() >= 2 ) {
				Toast.makeText(mContext, R.string.device_setting_camera_quantity_limit_notify, Toast.LENGTH_LONG).show();
				return false;
			}
		}else {
			if(mCameraListAdapter.getCount() >= 1) {
				Toast.makeText(mContext, R.string.api_error_NOT_ADD_2ED_IPCAME, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	private class CameraListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The adapter's own list; setCameraList replaces its contents rather than keeping the
		 * caller's list.
		 */
		private List<CameraInfo> mCameraArray = new ArrayList<CameraInfo>();

		public CameraListAdapter(Context context) {
			mContext = context;
		}

		public void setCameraList(List<CameraInfo> CameraArray){
			mCameraArray.clear();
			mCameraArray.addAll(CameraArray);
		}

		/**
		 * Returns the internal list itself, so onItemClick indexes exactly what the rows show.
		 */
		public List<CameraInfo> getCameraList(){
			return mCameraArray;
		}

		@Override
		public int getCount() {
			return mCameraArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mCameraArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.device_info_item, null);
			}

			CameraInfo cameraInfo = mCameraArray.get(position);

			ImageView mDeviceStatusIcon = (ImageView) Utils.get(convertView,R.id.device_status_icon);
			// The icon follows the camera's status, and the row text shows its UID.
			mDeviceStatusIcon.setImageResource(DeviceStatusCode.getCameraResourceByStatus(cameraInfo.mCameraStatus));

			TextView mDeviceNameText = (TextView) Utils.get(convertView,R.id.device_name_text);
			mDeviceNameText.setText(cameraInfo.mUID);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes the adapter's list directly, since getItemId is just the
		// position.
		mCallback.showCameraSettingUI((CameraInfo) mCameraListAdapter.getCameraList().get(position));
	}
}
