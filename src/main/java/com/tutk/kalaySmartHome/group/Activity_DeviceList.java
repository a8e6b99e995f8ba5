/*
 * Shows the stored accessories (every type but boxes and gateways) as a checkable list and returns
 * the database keys of the chosen ones to the calling activity. onCreate reads the title mode and
 * the preselected keys, onResume loads the list once and asks each accessory's gateway for its
 * current items, and the gateway callbacks swap in fresh entries and redraw the rows. The adapter,
 * the callbacks and the title-bar buttons all share the list, the chosen-key list and the camera
 * counter. Checking a camera row is refused once four cameras are chosen, and OK returns the keys
 * only when at least one is chosen.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.HomeAutomationCamera;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_DeviceList extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener
{
	private TextView					txtActionBarLeft;
	private TextView					txtActionBarRight;
	private List<Accessory>				list;
	private DatabaseManager				manager;
	/**
	 * Database primary keys of the chosen accessories, cast to int; the list comes from the
	 * starting intent, is changed in place and is handed back under the same extra name.
	 */
	private ArrayList<Integer>			accessoryChoosed;
	/**
	 * Number of chosen IPCAM or IPCAMERA_SENSOR rows, compared against MAX_IPCAM_CHOOSE_COUNT
	 * whenever a camera box is checked.
	 */
	private int							ipCamChooseCount	= 0;
	private static final int			MAX_IPCAM_CHOOSE_COUNT	= 4;
	private AccessoryListAdapter		adapter;
	/**
	 * Gateways whose sensor delegate was set to this activity; a gateway is added once per
	 * accessory that resolves to it, so it may appear more than once.
	 */
	private ArrayList<TUTK_Gateway>		registeredGateways	= new ArrayList<TUTK_Gateway>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Mode 0 titles the screen for adding devices and mode 1 for the device list; any other
		// value leaves the title text unchanged.
		int mode = getIntent().getExtras().getInt("mode", 0);
		accessoryChoosed = (ArrayList<Integer>) getIntent().getSerializableExtra("accessoryChoosed");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(Activity_DeviceList.this, R.drawable.navigationbar));
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		switch (mode)
		{
			case 0:
				tv.setText(getText(R.string.title_activity_adddevice));
				break;
			case 1:
				tv.setText(getText(R.string.title_activity_devicelist));
				break;
		}
		txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
		txtActionBarLeft.setVisibility(View.VISIBLE);
		txtActionBarLeft.setText(getString(R.string.activity_accessorylist_cancel));
		txtActionBarLeft.setOnClickListener(this);
		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText(getString(R.string.activity_accessorylist_ok));
		txtActionBarRight.setOnClickListener(this);
		
		// The title bar is set up before the content view, so its buttons are looked up in the
		// action bar's custom view rather than in the list layout.
		setContentView(R.layout.activity_accessorylist);
		ListView listView  = (ListView) findViewById(R.id.accessoryList);
		adapter = new AccessoryListAdapter(Activity_DeviceList.this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The manager and the list are built only on the first resume, so coming back to this
		// screen neither reloads rows nor counts the preselected cameras a second time.
		if (manager == null)
			manager = new DatabaseManager(this);
		if (list == null)
		{
			List<Accessory> tmpList = manager.getAccessories();
			list = new ArrayList<Accessory>();
			for (Accessory accessory : tmpList)
			{
				// Boxes and gateways are left out, and null rows are skipped so the adapter never
				// sees them here.
				if (accessory != null && accessory.getType() != AccessoryType.BOX && accessory.getType() != AccessoryType.GATEWAY)
				{
					list.add(accessory);
					if (accessoryChoosed.contains((int)accessory.getDatabasePrimaryKey()) && (accessory.getType() == AccessoryType.IPCAM || accessory.getType() == AccessoryType.IPCAMERA_SENSOR))
						ipCamChooseCount++;		// count IP cameras that are already chosen
				}
			}
			Glog.D("Activity_DeviceList", "accessory list size: " + list.size());
			// Asks the gateways for fresh data; the replies arrive later through
			// receiveAccessoryAll.
			syncAccessorys();
		}
		updateUI();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back leaves without calling setResult, so the caller gets the activity's default
			// RESULT_CANCELED.
			case KeyEvent.KEYCODE_BACK:
				quit();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * For each listed accessory, finds the live device with the same UID within its class code,
	 * makes this activity that device's sensor delegate, and asks it for the items of the
	 * accessory's type. The last match is kept in temp, so neighbouring accessories with the same
	 * UID reuse it without a new search.
	 */
	private void syncAccessorys()
	{
		if (list != null)
		{
			SmartDevBase temp = null;
			for (Accessory accessory : list)
			{
				if (temp == null || !temp.mstrUid.equals(accessory.getUID()))
				{
					temp = null;
					// This local list hides the field only inside this block; the outer loop still
					// walks the field.
					List<SmartDevBase> list = AllDeviceList.getSDBlistByClassCode(ClassCode.map(manager.getClassCodeByDeviceUId(accessory.getUID()).shortValue()));
					if (list != null)
						for (SmartDevBase dev : list)
							if (dev.mstrUid.equals(accessory.getUID()))
							{
								temp = dev;
								break;
							}
				}
				if (temp != null)
				{
					// A matched device is cast to TUTK_Gateway, since only gateways take the
					// sensor delegate and the item request.
					TUTK_Gateway tutkGateway = (TUTK_Gateway) temp;
					tutkGateway.delegate_Gateway_Sensor = this;
					registeredGateways.add(tutkGateway);
					tutkGateway.cmdGetAccessoryItems(accessory.getType());
				}
				try
				{
					// Pauses 100 ms after each accessory on the calling thread; with 8
					// accessories, onResume is held up about 800 ms.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the OK button as white when something is chosen and in the plain text colour when
	 * nothing is; onClick applies the same empty check.
	 */
	public void updateUI()
	{
		if (accessoryChoosed.size() == 0)
			txtActionBarRight.setTextColor(getResources().getColor(R.color.text));
		else
			txtActionBarRight.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bar_left_text_btn:
				setResult(Activity.RESULT_CANCELED);
				quit();
				break;
			case R.id.bar_right_text_btn:
				// An empty choice leaves OK without effect, and the screen stays open.
				if (accessoryChoosed.size() != 0)
				{
					Intent data = new Intent();
					data.putExtra("accessoryChoosed", accessoryChoosed);
					setResult(Activity.RESULT_OK, data);
					quit();
				}
				break;
		}
	}

	class AccessoryListAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;

		public AccessoryListAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows, so the list view can be attached in onCreate before
			// onResume fills it.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final Accessory accessory = (Accessory) getItem(position);
			if (accessory == null)
				return new View(parent.getContext());
			TUTK_Gateway mDevice = null;
			List<SmartDevBase> list = null;
			HomeAutomationCamera mCamera = null;
			List<HomeAutomationCamera> cameraList = null;
			list = AllDeviceList.getSDBlistByAccType(accessory.getType());
			if (accessory.getType() == AccessoryType.IPCAMERA_SENSOR
				|| accessory.getType() == AccessoryType.IPCAM)
			{
				// Only the two camera types read the camera list, so other types take their rows
				// from the device lookup alone.
				cameraList = ActivityDevicesMain_Gi.mCameraList;
			}
			if (list != null)
			{
				for (SmartDevBase dev : list)
				{
					if (accessory.getUID().equalsIgnoreCase(dev.mstrUid))
					{
						mDevice = ((TUTK_Gateway) dev);
						break;
					}
				}
				if (mDevice == null)
					mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
			}
			if (cameraList != null)
			{
				for (HomeAutomationCamera dev : cameraList)
				{
					if (accessory.getUID().equalsIgnoreCase(dev.smartHomeCamera.getUID()))
					{
						mCamera = dev;
						break;
					}
				}
				// A camera type with no matching camera falls back to the gateway with the row's
				// UID, replacing any device matched above.
				if (mCamera == null)
					mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
			}
			// Rows whose type has neither a device list nor a camera list produce an empty view.
			if (list == null && cameraList == null)
				return new View(parent.getContext());
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.accessory_list_item, null);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				holder.accessoryName = (TextView) convertView.findViewById(R.id.accessoryName);
				holder.accessoryType = (TextView) convertView.findViewById(R.id.accessoryType);
				holder.gatewayName = (TextView) convertView.findViewById(R.id.gatewayName);
				holder.cbx = (CheckBox) convertView.findViewById(R.id.cbx);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			// The holder is null when a recycled view carries no tag; such a row is returned
			// without being filled in.
			if (holder != null)
			{
				// The type icon is set first and then replaced by a stored custom picture when
				// that file exists.
				int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
				if (nResId != 0)
					holder.pic.setImageResource(nResId);
				DatabaseManager manager = new DatabaseManager(Activity_DeviceList.this);
				String picPath = manager.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
				if (picPath != null)
				{
					File file = new File(picPath);
					if (file != null && file.isFile() && file.exists())
					{
						PicturePickerDialog.setPicIntoImageView(holder.pic, file);
					}
				}
				holder.accessoryType.setText(convertAccessoryTypeToReadableString(accessory.getType()));
				if (mDevice != null)
				{
					// A device that is not a gateway is named directly with no gateway line. Under
					// a gateway, the row shows the accessory's own name, with the gateway's name
					// below it, or the camera's name when a camera matched.
					if (mDevice.musClassCode != ClassCode.TUTKGateway)
					{
						holder.gatewayName.setVisibility(View.GONE);
						holder.accessoryName.setText(mDevice.mstrName != null ? mDevice.mstrName : "");
					}
					else
					{
						holder.gatewayName.setVisibility(View.VISIBLE);
						if (mCamera == null)
						{
							holder.gatewayName.setText(mDevice.mstrName != null ? mDevice.mstrName : "");
							holder.accessoryName.setText(accessory.getName() != null ? accessory.getName() : "");
						}
						else
						{
							holder.gatewayName.setText(mCamera.mstrName != null ? mCamera.mstrName : "");
							holder.accessoryName.setText(accessory.getName() != null ? accessory.getName() : "");
						}
					}
				}
				else if (mCamera != null)
				{
					holder.gatewayName.setVisibility(View.GONE);
					holder.accessoryName.setText(mCamera.smartHomeCamera.getName() != null ? mCamera.smartHomeCamera.getName() : "");
				}
				else
				{
					holder.gatewayName.setVisibility(View.GONE);
					holder.accessoryName.setText(accessory.getName() != null ? accessory.getName() : "");
				}
				// The old listener is removed before setChecked; a recycled row still carries the
				// previous row's listener, which would otherwise add or remove that row's key.
				holder.cbx.setOnCheckedChangeListener(null);
				if (accessoryChoosed.contains((int)accessory.getDatabasePrimaryKey()))
					holder.cbx.setChecked(true);
				else
					holder.cbx.setChecked(false);
				holder.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							if (accessory.getType() == AccessoryType.IPCAM || accessory.getType() == AccessoryType.IPCAMERA_SENSOR)
							{
								// Example: with four cameras already chosen, checking a fifth
								// unchecks it again, shows the limit dialog and returns before the
								// list is redrawn.
								if (ipCamChooseCount >= MAX_IPCAM_CHOOSE_COUNT)
								{
									buttonView.setChecked(false);
									AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(Activity_DeviceList.this, R.style.HoloAlertDialog));
									b.setTitle(String.format(getString(R.string.activity_accessorylist_dialog_max_ipcam_count), MAX_IPCAM_CHOOSE_COUNT));
									b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
										}
									});
									b.show();
									return;
								}
								else
								{
									ipCamChooseCount++;
									accessoryChoosed.add((int)accessory.getDatabasePrimaryKey());
								}
							}
							else
								accessoryChoosed.add((int)accessory.getDatabasePrimaryKey());
						}
						else
						{
							if (accessory.getType() == AccessoryType.IPCAM || accessory.getType() == AccessoryType.IPCAMERA_SENSOR)
								ipCamChooseCount--;
							// Integer.valueOf makes remove drop the key by value; remove with a
							// plain int would treat the key as an index.
							accessoryChoosed.remove(Integer.valueOf((int)accessory.getDatabasePrimaryKey()));
						}
						// Redrawing updates the row background for the new state, and updateUI
						// updates the OK colour.
						adapter.notifyDataSetChanged();
						updateUI();
					}
				});
				// Checked rows stay clear and unchecked rows get black at alpha 0x1A, which is 26
				// of 255, about 10 percent, to dim them.
				if (holder.cbx.isChecked())
					holder.root.setBackgroundColor(Color.argb(0, 0, 0, 0));
				else
					holder.root.setBackgroundColor(Color.argb(0x1A, 0, 0, 0));
			}
			return convertView;
		}

		/**
		 * Keeps a row's child views in the view's tag, so a recycled row is filled in without
		 * searching its layout again.
		 */
		public final class ViewHolder
		{
			public ImageView	pic;
			public TextView		accessoryName;
			public TextView		accessoryType;
			public TextView		gatewayName;
			public CheckBox		cbx;
			public RelativeLayout	root;
		}

	}

	/**
	 * Maps an accessory type to its name's string resource; sensor, light, plug and door variants
	 * share a name, and any type not listed, such as BOX, returns 0.
	 */
	public static int convertAccessoryTypeToReadableString(AccessoryType accessoryType)
	{
		int resId = 0;
		switch (accessoryType)
		{
			case GATEWAY:
				resId = R.string.sensor_smart_device_gateway;
				break;
			case SIREN_SENSOR:
				resId = R.string.sensor_smart_device_siren;
				break;
			case LEAK_SENSOR:
				resId = R.string.sensor_smart_device_leak;
				break;
			case VIBRATE_SENSOR:
				resId = R.string.sensor_smart_device_vibration;
				break;
			case IPCAM:
				resId = R.string.sensor_smart_device_ip_cam;
				break;
			case LIGHT:
			case Light_1_Dayang:
			case Light_2_Dayang:
				resId = R.string.sensor_smart_device_lighting;
				break;
			case PIR_SENSOR:
			case PIR_1_Dayang:
				resId = R.string.sensor_smart_device_pir;
				break;
			case DOOR_SENSOR:
			case Door_1_Dayang:
				resId = R.string.sensor_smart_device_door;
				break;
			case WATERLEAK_SENSOR:
				resId = R.string.sensor_smart_device_water;
				break;
			case GAS_SENSOR:
				resId = R.string.sensor_smart_device_gas;
				break;
			case SMOKE_SENSOR:
				resId = R.string.sensor_smart_device_smoke;
				break;
			case IPCAMERA_SENSOR:
				resId = R.string.sensor_smart_device_ip_cam_sensor;
				break;
			case PLUG:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				resId = R.string.sensor_smart_device_plug;
				break;
			case AIR_CONDITIONER:
				resId = R.string.sensor_smart_device_air_conditioner;
				break;
		}
		return resId;
	}
	
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType)
	{
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD)
	{
		// Only pairing status 1 is handled; any other status leaves the list and the rows as they
		// are.
		if (paringStatus == 1)
		{
			if (list != null && accessorys != null)
			{
				for (Accessory accessory : accessorys)
				{
					for (int i = 0; i < list.size(); i++)
					{
						Accessory accessoryDB = list.get(i);
						if (accessoryDB.getUID().equals(accessory.getUID())
							&& accessoryDB.getAID() == accessory.getAID()
							&& accessoryDB.getType() == accessory.getType())
						{
							// The incoming entry, matched by UID, AID and type, replaces the
							// stored one but keeps its database key and avatar path, so the chosen
							// keys and the custom pictures still match the row.
							accessory.setDatabasePrimaryKey(accessoryDB.getDatabasePrimaryKey());
							accessory.setAvatorPath(accessoryDB.getAvatorPath());
							list.set(i, accessory);
							break;
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			final Accessory[] accessorys) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD)
	{

	}

	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo)
	{
		// Device reports change no data here; the rows are only redrawn so that they are current.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount,
			int[] aid) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, final ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{
		// Only the first push entry is checked; status 1 shows the report-info dialog.
		if (pushDataInfo.get(0).status == 1)
		{
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, final ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{
		if (pushDataInfo.get(0).status == 1)
		{
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus,
			int nIotcErrCode) {
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx,
			int read_length, Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
		
	}
	
	@Override
	protected void onDestroy()
	{
		// The delegate is cleared only while it still points here, so a gateway that another
		// screen has since claimed keeps its own delegate.
		for (TUTK_Gateway gateway : registeredGateways)
			if (gateway.delegate_Gateway_Sensor == this)
				gateway.delegate_Gateway_Sensor = null;
		super.onDestroy();
	}

	private void quit()
	{
		finish();
		// The slide-out animation is set right after finish so it applies to this closing
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
