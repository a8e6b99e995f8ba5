/*
 * Shows the accessories (sensors, lights and plugs) attached to one gateway, found by the
 * "dev_uid" extra, and lets the user open, switch or delete them. On each resume a worker thread
 * loads the stored rows from the database, swaps in the live Accessory objects from AllDeviceList,
 * registers this screen as the gateway's sensor delegate and asks the gateway for its accessories,
 * either in one CMD31 exchange or as a type query followed by one item request per type. Replies
 * arrive through the listener callbacks, which merge the results into AllDeviceList and the
 * database, replace sensorList on the UI thread and run rUIAdapter to rebind the list. An edit
 * mode toggled from the action bar lets the user tick one row and delete it on the gateway, in
 * memory and in the database.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.Logger.Glog;
import com.tutk.appteam.FloatingSwipeListView;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.OTA.OTAVersionResp;
import com.tutk.kalaySmartHome.OTA.OTA_CheckVersion;
import com.tutk.kalaySmartHome.OTA.OTA_HttpListener;
import com.tutk.kalaySmartHome.SmartPlug.view_device_abocom_outlet;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Adjusting;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Activity_Gateway_Sensor_List extends GiSherlockActivity 
											implements IRegisterSmartDevListener, IRegisterGatewaySensorListener,
														FloatingSwipeListView.OnRefreshListener
{
	private  ImageButton actionBarLeftBtn;
	private  TextView actionBarRightBtn;
	/**
	 * Looked up by strUid on the worker thread in refreshGatewaySensorStatus; the button handlers,
	 * adapter rows and gateway callbacks all read it after that.
	 */
	private  TUTK_Gateway gateway;
	private  GatewayDeviceListAdapter gatewayDeviceListAdapter;
	/**
	 * Shared UI refresh step, posted with runOnUiThread or run directly when already on the UI
	 * thread: it closes the loading dialog, rebinds the adapter so the list picks up whatever
	 * sensorList now holds, and shows the upgrade badge only while the gateway reports a newer
	 * firmware.
	 */
	private  Runnable rUIAdapter =  new Runnable(){
		@Override
		public void run() 
		{
			if (ProgressDialog != null){ 
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}
			listView.setListViewAdapter(gatewayDeviceListAdapter);
			listView.refreshListView();
			if(upgradeTip!= null){
				upgradeTip.setVisibility(gateway.checkNewFWVersion() ? View.VISIBLE: View.INVISIBLE);
			}
		}
	};
	private  Button openGatewaySetting = null;
	private  Button addGatewaySensor = null;
	/**
	 * Request code for the pairing screen and the accessory detail screens; onActivityResult takes
	 * no action for it, and onResume reloads the list after those screens close.
	 */
	private  final static int REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL = 1;
	private  ImageView upgradeTip;
	/**
	 * Gateway UID taken from the launching intent; it is the key for every database and
	 * AllDeviceList lookup on this screen.
	 */
	private  String strUid = null;
	/**
	 * Rows shown by the adapter. The loaders replace the whole list on the UI thread rather than
	 * editing it in place; only syncAccessorys removes entries from it directly.
	 */
	private List<Accessory> sensorList = new ArrayList<>();
	private FloatingSwipeListView listView;
	/**
	 * Request code for the gateway settings screen, whose results onActivityResult may forward to
	 * this screen's caller.
	 */
	private  final static int REQUESTCODE_GATEWAY_SETTINGS = 5;
	private LinearLayout bottomBar;
	private boolean isEditMode;
	private ImageButton deleteGatewaySensor;
	/**
	 * Keys of the rows ticked for deletion, each built as UID followed by the decimal AID, so UID
	 * "ABC" with AID 3 gives "ABC3". The checkbox handler keeps at most one key.
	 */
	private ArrayList<String> sensorWantDelete = new ArrayList<>();
	private IOTCProgressDialog ProgressDialog = null;
	/**
	 * Per-type item replies still awaited when CMD31 is not used: receiveSensorAllType sets it to
	 * the number of types and each receiveAccessoryAll call decrements it.
	 */
	private int cmdCount = 0;
	/**
	 * Chosen from the gateway firmware version in refreshGatewaySensorStatus; it decides how
	 * receiveAccessoryAll recognises the final reply.
	 */
	private boolean supportCMD31 = false;
	/**
	 * AIDs, as decimal strings, of door and PIR sensors seen with their trigger flag at 1; rows
	 * listed here flash a banner, and the list is cleared when the flash animation ends.
	 */
	private ArrayList<String> mTriggeredAccessoryID = new ArrayList<>();
	/**
	 * One fade animation shared by every flashing row, created lazily in getView and set back to
	 * null when it ends so the next trigger starts a fresh one.
	 */
	private AlphaAnimation mAlphaAnimation;
	/**
	 * Buffer that collects accessories across successive receiveAccessoryAll calls; it is reset to
	 * null once the final reply has been handled.
	 */
	private ArrayList<Accessory> tempAcc = null;
	
	/**
	 * Maps a sensor status to display text: 0 gives the disconnected text, 1 the connected text,
	 * any other value the unknown-device text. getView compares the result with the connected text
	 * to decide whether a row can be opened.
	 */
	public static String getSensorConnectionStatusString(Context ctx, int status)
	{
        String strResult;
        switch(status)
        {
        case 0:			strResult = ctx.getString(R.string.connDisconnect); break;
        case 1:			strResult = ctx.getString(R.string.connConnected); break;
        default:		strResult = ctx.getString(R.string.connstus_unknown_device); break;
        }
        return strResult;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity must be started with an extras bundle holding "dev_uid"; getExtras returns
		// null otherwise and this line throws.
		strUid = getIntent().getExtras().getString("dev_uid");
		initActionBar();
		setContentView(R.layout.activity_gateway_sensor_list);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		deleteGatewaySensor = (ImageButton) findViewById(R.id.deleteGatewaySensor);
		deleteGatewaySensor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With nothing ticked the delete button does nothing; otherwise the user confirms
				// in a dialog first.
				if(sensorWantDelete.size() != 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_List.this, R.style.HoloAlertDialog));
					TextView view = new TextView(Activity_Gateway_Sensor_List.this);
				    // Padding of 10dp left and right and 20dp top and bottom, converted to pixels
				    // for the screen density; at density 2.0 that is 20px and 40px.
				    view.setPadding((int) TypedValue.applyDimension(
				            TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				                    .getDisplayMetrics()),
				            (int) TypedValue.applyDimension(
				                    TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
				                            .getDisplayMetrics()),
				            (int) TypedValue.applyDimension(
				                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				                            .getDisplayMetrics()),
				            (int) TypedValue.applyDimension(
				                    TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
				                            .getDisplayMetrics()));
				    view.setTextSize(20);
				    view.setText(getString(R.string.listView_Device_MENU_Remove));
					builder.setView(view);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Deletes the ticked accessory and then leaves edit mode through the
							// action bar toggle.
							syncAccessorys();

						}
					});
					
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				}
			}
		});
		// findView builds the adapter and the bottom bar buttons, so it must run after
		// setContentView has inflated the layout.
		findView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, including the return from the pairing, detail and settings
		// screens, so accessories added or changed there are shown.
		refreshGatewaySensorStatus();
	}
	
	@Override
	protected void onStop() {
		// Closes the loading dialog when the screen is hidden so it does not outlive the window it
		// belongs to.
		if(ProgressDialog != null) {
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if the gateway still points at this screen, so a screen that registered
		// itself later is not detached.
		if (gateway != null) {
			if (gateway.delegate_Gateway_Sensor == this) {
				gateway.delegate_Gateway_Sensor = null;
			}
			if (gateway.listener == this) {
				gateway.listener = null;
			}
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// From settings, result code 10001 is passed on to this screen's caller and closes it, as
		// does any result carrying a "delete" extra (passed on as RESULT_OK); any other result
		// keeps the list open.
		if (requestCode == REQUESTCODE_GATEWAY_SETTINGS){
			if (resultCode == 10001){
				setResult(10001, data);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("delete")){	
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi") 
	private void initActionBar()
    {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.navigationbar));
		actionBar.setCustomView(R.layout.view_titlebar);

		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_gateway));
		
		actionBarLeftBtn = (ImageButton) findViewById(R.id.bar_left_btn);
		// The left bar button stays hidden, so the back key is the only way out through back().
		actionBarLeftBtn.setVisibility(View.INVISIBLE);
		actionBarLeftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				back();
			}
		});
		
		actionBarRightBtn = (TextView) findViewById(R.id.bar_right_text_btn);
		actionBarRightBtn.setVisibility(View.VISIBLE);
		actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
		
		actionBarRightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Leaving edit mode clears the selection, hides the delete button and slides the
				// bottom bar back in; entering it hides the bottom bar and slides the delete
				// button in instead.
				if(isEditMode)
				{
					sensorWantDelete.clear();
					isEditMode = false;
					deleteGatewaySensor.setVisibility(View.INVISIBLE);
					bottomBar.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this, R.anim.bottombar_slide_show));
					bottomBar.setVisibility(View.VISIBLE);
					actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
				}else{
					isEditMode = true;
					bottomBar.setVisibility(View.INVISIBLE);
					deleteGatewaySensor.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this, R.anim.bottombar_slide_show));
					deleteGatewaySensor.setVisibility(View.VISIBLE);
					actionBarRightBtn.setText(getString(R.string.activity_gateway_list_cancel));
				}
				// Rebinds the rows so getView shows or hides the checkboxes and action buttons for
				// the new mode.
				listView.refreshListView();
			}
		});
    } 
	
	private void findView()
	{
		listView = (FloatingSwipeListView)findViewById(R.id.floatingSwipeListView);
		// Pull-down is turned off, but the refresh listener is still registered and routes to
		// refreshGatewaySensorStatus.
		listView.setPullDownEnable(false);
		listView.setOnRefershListener(this);
		gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);
		
		openGatewaySetting =(Button)findViewById(R.id.btn_first);
		// Both bottom bar handlers read gateway, which is filled in by the worker thread started
		// from onResume.
		openGatewaySetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("dev_uid", gateway.mstrUid);
				extras.putShort("dev_classcode", (short) gateway.musClassCode.getValue());
				intent.putExtras(extras);
				intent = intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, REQUESTCODE_GATEWAY_SETTINGS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		addGatewaySensor =(Button)findViewById(R.id.btn_fourth);
		addGatewaySensor.setBackgroundResource(R.drawable.btn_add_sensor_switch);
		addGatewaySensor.setOnClickListener( new Button.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("dev_uid", gateway.mstrUid);
				extras.putShort("dev_classcode", (short)gateway.musClassCode.getValue());
				// The pairing screen receives the gateway UID, class code and an "AddDevice" value
				// of 0; it returns under REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL.
				extras.putInt("AddDevice", 0);
				intent.putExtras(extras);
				intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Add_Sensor_Pairing.class);
				startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// Only the first and fourth bar buttons are used here.
		findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
		upgradeTip = (ImageView) findViewById(R.id.upgradeFWTip);
		// The firmware badge stays hidden until rUIAdapter finds a newer firmware.
		upgradeTip.setVisibility(View.INVISIBLE);
	}

	private  void refreshGatewaySensorStatus() {
		// Opens a new dialog only when none is showing, so repeated resumes and refreshes do not
		// stack dialogs; it closes itself after 30 seconds, and the cancel listener clears the
		// field so the next call can create one.
		if (ProgressDialog == null || !ProgressDialog.isShowing()) {
			ProgressDialog = IOTCProgressDialog.show(Activity_Gateway_Sensor_List.this, null,
					getString(R.string.activity_add_device_progress_loading), false, true, 30*1000L);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialog = null;
				}
			});
		}
		// Database reads and gateway commands run on a worker thread; only the list swap goes back
		// to the UI thread.
		new Thread() {
			@Override
			public void run()
			{
				DatabaseManager manager = new DatabaseManager( Activity_Gateway_Sensor_List.this);
				final List<Accessory> rows = manager.getNonRepeatingGatewayAccessoriesByUID(strUid);
				for (int i = 0 ; i < rows.size() ; i++)
				{
					// Each stored row is replaced by the matching live Accessory from
					// AllDeviceList, so the row shows its live state and commands go through that
					// shared object.
					List<Accessory> mainAccessoryList = AllDeviceList.getAcclist(rows.get(i).getType());
					for(Accessory accessory : mainAccessoryList)
					{
						if (accessory.equals(rows.get(i)))
						{
							rows.set(i, accessory);
							// Door and PIR sensors already triggered are recorded so their rows
							// flash once the list is drawn.
							switch(accessory.getType())
							{
							case DOOR_SENSOR:
							case PIR_SENSOR:
								try {
									if (accessory.getTrigger() == 1)
									{
										mTriggeredAccessoryID.add(accessory.getAID()+"");
									}
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
							// Stops at the first live match for this row.
							break;
						}
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						sensorList = rows;
						gatewayDeviceListAdapter.notifyDataSetChanged();
					}
				});
				gateway = AllDeviceList.getGatewayByUID(strUid);
				if (gateway != null)
				{
					// Registering as the sensor delegate routes the gateway's replies to the
					// receive callbacks below.
					gateway.delegate_Gateway_Sensor = Activity_Gateway_Sensor_List.this;
					// Emptied so the replies to the request below rebuild the gateway's accessory
					// list.
					gateway.pAccessory.clear();
					
					// check cmd 31 is supported or not
					char[] devVer = gateway.mIotcHACtrl.devVer;
					// Firmware with a three-part version of 1.1.0 or later (for example 1.1.0 or
					// 2.0.5) gets all types and items in one CMD31 exchange. Older versions, such
					// as 1.0.5, fall back to one type query followed by per-type item requests.
					if (devVer != null && devVer.length == 3 && (devVer[0] > 1 || (devVer[0] == 1 && devVer[1] >= 1))) {
						supportCMD31 = true;
						gateway.cmd31GetAllTypeandAccessoryItems();
					} else {
						supportCMD31 = false;
						gateway.cmdGetAllType();
					}
					
					// Short pause after sending the request before the follow-up query to the
					// gateway.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The accessory with AID 0 stands for the gateway itself; receiveAccessoryAll adds
				// a GATEWAY-type entry with that AID.
				Accessory acc = AllDeviceList.getAccByUIDAID(strUid, 0);
				if (acc != null) {
					acc.setIotcHACtrl(gateway.mIotcHACtrl);
					try {
						// With the firmware version still unknown, CMD29 is sent first and
						// receive_29_DevVer sends CMD27 once the version arrives; otherwise CMD27
						// is sent straight away.
						if (gateway.mIotcHACtrl.devVer == null) {
							gateway.cmd29QueryDeviceVersionFunction();
						} else {
							acc.sendCMD27QueryFunction();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In edit mode the first back press only leaves edit mode, through the same toggle as the
		// action bar button; outside it the screen finishes with the slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isEditMode){
				actionBarRightBtn.performClick();
				return true;
			}else{
				back();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens the detail screen for one row; the row position and a command id are captured when the
	 * row is bound.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener
	{
		private final int mnPos;
		private final int mnCmdId;
		public DeviceListItem_OnClickListener(int nPos, int nCmdId){
			mnPos = nPos;
			mnCmdId = nCmdId;
		}
		@Override
		public void onClick(View v)
		{
			// The list can shrink between binding and the click, so a stale position is ignored.
			if (mnPos >= sensorList.size()) return;
			Accessory accessory = sensorList.get(mnPos);
			Bundle extras = new Bundle();
			Intent intent = new Intent();
			// The detail screens always receive class code 244, whatever the accessory type.
			extras.putShort("dev_classcode", (short) 244);
			switch(mnCmdId) 
			{
			// Command id 1 is the only one handled, and it is ignored in edit mode so a tap there
			// only affects the checkbox.
			case 1:
				if (isEditMode) return;
				extras.putString("dev_uid", accessory.getUID());
				extras.putInt("accessoryType", accessory.getType().getTypeID());
				extras.putInt("accessoryAID", accessory.getAID());
				intent.putExtras(extras);
				// Door and PIR sensors share the triggered-sensor screen, lights and plugs each
				// have their own screen, and the other sensor types share view_device_all_sensor.
				switch(accessory.getType())
				{
				case DOOR_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_triggered_sensor.class);
					break;
				case PIR_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_triggered_sensor.class);
					break;
				case LIGHT:
					intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Lighting_Adjusting.class);
					break;
				case PLUG:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_abocom_outlet.class);
					break;
				case SMOKE_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				case WATERLEAK_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				case GAS_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				case VIBRATE_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				case SIREN_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				case LEAK_SENSOR:
					intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
					break;
				}				
				startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			
			}
		}
	};
	
	/**
	 * Binds sensorList to the list rows; item ids are simply the positions.
	 */
	class GatewayDeviceListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public GatewayDeviceListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return sensorList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return sensorList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// With an empty list the recycled view is returned as given.
			if (!(sensorList.size() == 0)) {
				final Accessory accessory = sensorList.get(position);
				if (accessory == null) return null;
				/* if gateway can cmd , then set ioctrl to other accessary for child can send cmd*/
				if (gateway.mIotcHACtrl != null) {
					accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				}
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.gateway_senser_list, null);
					holder = new ViewHolder();
					holder.infoBody = (RelativeLayout) convertView.findViewById(R.id.itemInfoBody);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
					holder.connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
					holder.cbx = (CheckBox) convertView.findViewById(R.id.cbx);
					holder.btnNext = (ImageView) convertView.findViewById(R.id.btn_next);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.status = (TextView) convertView.findViewById(R.id.status);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.more = (ImageView) convertView.findViewById(R.id.img_more);
					holder.imgPowerStatus = (ImageView) convertView.findViewById(R.id.img_powerStatus);
					holder.imgLineU = (ImageView) convertView.findViewById(R.id.imgLineU);
					holder.seekbarRoot = (LinearLayout) convertView.findViewById(R.id.seekbarRoot);
					holder.seekbar = (SeekBar) convertView.findViewById(R.id.seekbar);
					holder.triggeredBanner = (LinearLayout) convertView.findViewById(R.id.triggeredBar);
					convertView.setTag(holder);
				}else {
					// A recycled row can come from a flashing sensor, so its banner animation and
					// status icons are reset before rebinding.
					holder = (ViewHolder) convertView.getTag();
					holder.triggeredBanner.setAnimation(null);
					holder.imgStatus.setVisibility(View.GONE);
					holder.triggeredBanner.setVisibility(View.GONE);
				}
				if (holder != null) {
					final ViewHolder finalholder = holder;
					int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
					holder.img.setImageResource(nResId);
					// The custom photo is loaded once, on the first pre-draw after binding; the
					// listener removes itself, and a stored path pointing to an existing file
					// replaces the type icon.
					ViewTreeObserver vtb = holder.img.getViewTreeObserver(); 
					vtb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){ 
						@Override 
						public boolean onPreDraw(){ 
							finalholder.img.getViewTreeObserver().removeOnPreDrawListener(this); 
							DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_List.this);
							String picPath = manager.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
							if (picPath != null)
							{
								File file = new File(picPath);
								if (file != null && file.isFile() && file.exists())
								{
									PicturePickerDialog.setPicIntoImageView(finalholder.img, file);
								}
							}
							// Returning false cancels this drawing pass, so the row is drawn again
							// with the new image.
							return false; 
						} 
					});
					
					holder.title.setText(accessory.getName());
					String strConnStatus = Activity_Gateway_Sensor_List.getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, accessory.getStatus());
					// Status text first comes from the sensor status; lights and plugs replace it
					// with the connection text of the gateway that owns them.
					switch(accessory.getType()) 
					{
					case LIGHT:
						TUTK_Gateway gatewayLight = AllDeviceList.getGatewayByUID(accessory.getUID());
						strConnStatus = ActivityDevicesMain_Gi.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gatewayLight.mConnStatus);
						holder.status.setText(strConnStatus);
						holder.imgStatus.setVisibility(View.INVISIBLE);
						// The dot is grey by default, green while this screen's gateway is
						// connected and red when it is disconnected.
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
						if (gateway.mConnStatus == DevConnStatus.DevConnected) {
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						} else if (gateway.mConnStatus == DevConnStatus.DevDisconnected) { 
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
						holder.btnNext.setVisibility(View.INVISIBLE);
						holder.more.setVisibility(View.VISIBLE);
						holder.imgPowerStatus.setVisibility(View.VISIBLE);
						// Dimmed power icon by default, replaced by the on or off icon only when
						// the open status is 1 or 0.
						holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
						holder.imgPowerStatus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								accessory.setIotcHACtrl(gateway.mIotcHACtrl);
								try {
									// Sends the opposite of the current state: 1 sends 0 and any
									// other value sends 1.
									accessory.sendChangeLightingOpenStatus(accessory.getLightingOpenStatus() == 1 ? 0: 1);
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						});
						try {
							if (accessory.getLightingOpenStatus() == 1) {
								holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
							} else if (accessory.getLightingOpenStatus() == 0) {
								holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweroff_n);
							} 
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						/* brightness u ui show */
						holder.imgLineU.setVisibility(View.VISIBLE);
						holder.seekbarRoot.setVisibility(View.VISIBLE);
						try {
							holder.seekbar.setProgress(accessory.getBrightness());
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							// Brightness is sent only when the thumb is released, so one drag
							// sends one command.
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								try {
									accessory.sendChangeBrightness(seekBar.getProgress());
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						});
						break;
					case PLUG:
						// Plugs follow the same steps as lights but without the brightness bar.
						TUTK_Gateway gatewayPlug = AllDeviceList.getGatewayByUID(accessory.getUID());
						strConnStatus = ActivityDevicesMain_Gi.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gatewayPlug.mConnStatus);
						holder.status.setText(strConnStatus);
						holder.imgStatus.setVisibility(View.INVISIBLE);
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
						if (gateway.mConnStatus == DevConnStatus.DevConnected) {
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						} else if (gateway.mConnStatus == DevConnStatus.DevDisconnected) {
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
						holder.btnNext.setVisibility(View.INVISIBLE);
						holder.more.setVisibility(View.VISIBLE);
						holder.imgPowerStatus.setVisibility(View.VISIBLE);
						holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
						holder.imgPowerStatus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								accessory.setIotcHACtrl(gateway.mIotcHACtrl);
								try {
									accessory.sendChangeSmartPlugOpenStatus(accessory.getSmartPlugOpenStatus() == 1 ? 0: 1);
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						});
						try {
							if (accessory.getSmartPlugOpenStatus() == 1) {
								holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
							}else if (accessory.getSmartPlugOpenStatus() == 0) {
								holder.imgPowerStatus.setBackgroundResource( R.drawable.btn_poweroff_n);
							} 
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						holder.imgLineU.setVisibility(View.GONE);
						holder.seekbarRoot.setVisibility(View.GONE);
						// Clears the listener so a row recycled from a light does not send
						// brightness changes for a plug.
						holder.seekbar.setOnSeekBarChangeListener(null);
						break;
					case DOOR_SENSOR:
					case PIR_SENSOR:
					case SMOKE_SENSOR:
					case WATERLEAK_SENSOR:
					case GAS_SENSOR:
					case VIBRATE_SENSOR:
					case SIREN_SENSOR:
					case LEAK_SENSOR:
						holder.btnNext.setVisibility(View.VISIBLE);
						holder.more.setVisibility(View.INVISIBLE);
						holder.imgPowerStatus.setVisibility(View.INVISIBLE);
						holder.status.setText(strConnStatus);
						try {
							// Triggered sensors either flash a banner or show the static status
							// icon; untriggered sensors show neither.
							if (accessory.getTrigger() == 1)
							{
								if (mAlphaAnimation == null) {
									// Fades in over 500ms and repeats 4 times in reverse, giving 5
									// passes or about 2.5 seconds of flashing.
									mAlphaAnimation = new AlphaAnimation(0, 1);
									mAlphaAnimation.setDuration(500);
									mAlphaAnimation.setRepeatCount(4);
									mAlphaAnimation.setRepeatMode(Animation.REVERSE);
									mAlphaAnimation.setAnimationListener(new Animation.AnimationListener()
									{
										@Override
										public void onAnimationStart(Animation animation){}
										@Override
										public void onAnimationEnd(Animation animation){
											// When the flash ends, the triggered list is cleared
											// and the rows are rebound, so every banner disappears
											// together.
											mTriggeredAccessoryID.clear();
											gatewayDeviceListAdapter.notifyDataSetChanged();
											mAlphaAnimation = null;
										}
										@Override
										public void onAnimationRepeat(Animation animation){}
									});
									mAlphaAnimation.startNow();
								}
								// The banner flashes only while the animation is running, outside
								// edit mode, and for AIDs in the triggered list; a sensor still
								// reporting a trigger after that shows the status icon.
								if (!mAlphaAnimation.hasEnded() && !isEditMode && mTriggeredAccessoryID.contains(accessory.getAID()+""))
								{
									holder.imgStatus.setVisibility(View.INVISIBLE);
									holder.triggeredBanner.setVisibility(View.VISIBLE);
									holder.triggeredBanner.setAnimation(mAlphaAnimation);
								}else{
									holder.imgStatus.setVisibility(View.VISIBLE);
									holder.triggeredBanner.setVisibility(View.GONE);
								}
							}else{
								holder.imgStatus.setVisibility(View.INVISIBLE);
								holder.triggeredBanner.setVisibility(View.GONE);
							}
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
						// A sensor's dot is green only when the gateway is connected and the
						// sensor status is 1; in every other case it is red.
						if (gateway.mConnStatus == DevConnStatus.DevConnected && accessory.getStatus() == 1) {
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						}else {
							holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
						holder.imgLineU.setVisibility(View.GONE);
						holder.seekbarRoot.setVisibility(View.GONE);
						holder.seekbar.setOnSeekBarChangeListener(null);
						break;
					}
					if (!isEditMode)
					{
						holder.cbx.setVisibility(View.INVISIBLE);
					}else{
						// In edit mode each row's action controls are hidden and its checkbox is
						// shown.
						holder.imgPowerStatus.setVisibility(View.INVISIBLE);
						holder.cbx.setVisibility(View.VISIBLE);
						holder.btnNext.setVisibility(View.INVISIBLE);
						holder.more.setVisibility(View.INVISIBLE);
						// The listener is removed before the checked state is restored so that
						// restoring it does not change the selection.
						holder.cbx.setOnCheckedChangeListener(null);
						if (sensorWantDelete.contains(accessory.getUID() + accessory.getAID()))
						{
							holder.cbx.setChecked(true);
						}else {
							holder.cbx.setChecked(false);
						}
						holder.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								if (isChecked)
								{
									// Ticking a row clears every other key, which keeps the
									// selection to one row.
									sensorWantDelete.clear();
									sensorWantDelete.add(accessory.getUID() + accessory.getAID());
								}else{
									sensorWantDelete.remove(accessory.getUID() + accessory.getAID());
								}
								// Rebinds so any previously ticked row shows its checkbox cleared.
								gatewayDeviceListAdapter.notifyDataSetChanged();
							}
						});
						// Highlights the parent row with about 10% black (alpha 26 of 255) while
						// pressed; returning false on down and up lets the checkbox still handle
						// the tap.
						holder.cbx.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								boolean result = true;
								switch (motionEvent.getAction())
								{
								case MotionEvent.ACTION_DOWN:
									((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
									result = false;
									break;
								case MotionEvent.ACTION_UP:
									((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
									result = false;
									break;
								case MotionEvent.ACTION_CANCEL:
									((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								}
								return result;
							}
						});
					}
					// A row opens only when its status text equals the connected text: sensor
					// status 1, or for lights and plugs the text from
					// ActivityDevicesMain_Gi.getConnectionStatusString.
					if (strConnStatus.equals(getString(R.string.connConnected))) {
						holder.infoBody.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
						holder.infoBody.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								boolean result = true;
								switch (motionEvent.getAction())
								{
								case MotionEvent.ACTION_DOWN:
									view.setBackgroundColor(Color.argb(26, 0, 0, 0));
									result = false;
									break;
								case MotionEvent.ACTION_UP:
									view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									result = false;
									break;
								case MotionEvent.ACTION_CANCEL:
									view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								}
								return result;
							}
						});
					}else {
						// Listeners are cleared so a recycled view does not keep a click handler
						// bound to another position.
						holder.infoBody.setOnClickListener(null);
						holder.infoBody.setOnTouchListener(null);
					}
				}
			}
			return convertView;
		}

		/**
		 * Child views of one row, cached in the row's tag so recycled rows skip the lookups.
		 */
		public final class ViewHolder {
			public RelativeLayout infoBody;
			public ImageView img;
			public ImageView imgStatus;
			public TextView title;
			public TextView status;
			public TextView info;
			public ImageView more;
			public ImageView imgPowerStatus;
			public ImageView connectionStatus;
			public CheckBox cbx;
			public ImageView btnNext;
			public ImageView imgLineU;
			public LinearLayout seekbarRoot;
			public SeekBar seekbar;
			public LinearLayout triggeredBanner;
		}
	}
		
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		
	}
	
	/**
	 * Shows the report dialog when the first push entry has status 1; the list must hold at least
	 * one entry.
	 */
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{
		if (pushDataInfo.get(0).status == 1)
			showDialogDevicePushToClient(this, this.getString(R.string.ctxReportInfoTitle), this.getString(R.string.ctxReportInfo), "");
	}
	
	/**
	 * Same handling as the CMD33 push.
	 */
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{
		if (pushDataInfo.get(0).status == 1)
			showDialogDevicePushToClient(this, this.getString(R.string.ctxReportInfoTitle), this.getString(R.string.ctxReportInfo), "");
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory [] accessorys){
		
	}
	
	@Override
	public void receive_27_28_Only_N_DataInfo(final String uid, final int amount, final byte [] _N_DataInfo, boolean isLastCMD)
	{
		// Merging and the database read run on a worker thread; the list is rebound on the UI
		// thread afterwards.
		new Thread()
		{
			@Override
			public void run()
			{
				if(_N_DataInfo != null)
				{
					// The data is merged into the global accessory list and, for this gateway,
					// into its own list as well.
					AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
					if (uid.equalsIgnoreCase(gateway.mstrUid))
					{
						gateway.pAccessory =(ArrayList<Accessory>)AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, gateway.pAccessory, amount, _N_DataInfo);
						Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
						if (acc != null) {
							// The gateway's firmware version is copied from its AID 0 accessory.
							gateway.setFWVersion(acc.getFWVersion());
						}
						// Without known latest-version data an OTA version check runs once, and
						// its reply rebinds the list so the upgrade badge can appear.
						if (!gateway.hasLatestFWVersionData()) {
							new OTA_CheckVersion(gateway, new OTA_HttpListener() {
								@Override
								public void onLatestFWVersionResp(OTAVersionResp resp) {
									runOnUiThread(rUIAdapter);
								}}, gateway.musClassCode, "G10").execute();
						}
					}
					DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_List.this);
					// The rows are built here and handed to the list on the UI thread, with the
					// adapter's refresh: a list changed under a laid-out ListView breaks its layout.
					final List<Accessory> rows = manager.getNonRepeatingGatewayAccessoriesByUID(strUid);
					for (int i = 0 ; i < rows.size() ; i++)
					{
						List<Accessory> mainAccessoryList = AllDeviceList.getAcclist(rows.get(i).getType());
						for(Accessory accessory : mainAccessoryList)
						{
							// Live objects are matched here by UID and AID together, while
							// refreshGatewaySensorStatus uses equals.
							if (accessory.getUID().equals(rows.get(i).getUID()) && accessory.getAID() == rows.get(i).getAID())
							{
								rows.set(i, accessory);
								break;
							}
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							sensorList = rows;
							// Run directly because this block already executes on the UI thread.
							rUIAdapter.run();
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Synchronized because replies can arrive one after another and all append to the shared
	 * tempAcc buffer.
	 */
	@Override
	public synchronized void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory [] accessorys, boolean isLastCMD)
	{
		if (tempAcc == null){
			tempAcc = new ArrayList<Accessory>();
		}
		if (accessorys != null) {
			for (Accessory acc : accessorys) {
				tempAcc.add(acc);
			}
		}
		// Without CMD31, each per-type reply decrements cmdCount and returns until the last one:
		// with 3 types the count goes 3, 2, 1, and only the third reply reaches 0 and continues.
		// With CMD31, every reply continues.
		if (!supportCMD31) {
			if (--cmdCount != 0)
				return;
		}
		DatabaseManager manager =  new DatabaseManager(this);
		for(int devIdx = 0; devIdx < AllDeviceList.mDeviceList.size(); ++ devIdx)
		{
			// The local gateway here is the one matching the reply's UID and hides the field of
			// the same name.
			if(uid.equalsIgnoreCase(AllDeviceList.mDeviceList.get(devIdx).mstrUid))
			{
				TUTK_Gateway gateway = (TUTK_Gateway)AllDeviceList.mDeviceList.get(devIdx);
				if(gateway != null && gateway.pAccessory != null)
				{
					// The buffer becomes the gateway's list, but only when the gateway already had
					// a list.
					gateway.pAccessory = tempAcc;

					// Every global entry for this UID is dropped before the new set is added, so
					// no accessory is listed twice.
					for(Iterator<Accessory> iter = AllDeviceList.mAccessoryList.iterator(); iter.hasNext(); ) {
						Accessory acc = iter.next();
							if(acc.getUID().equals(uid))
								iter.remove();
					}
						
					AllDeviceList.mAccessoryList.addAll(tempAcc);
					if (gateway.musClassCode == ClassCode.TUTKGateway) {
						// A TUTKGateway also gets an AID 0 GATEWAY entry standing for itself.
						AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0));
					}
					
					// Stored accessories missing from the reply are deleted, and new ones are
					// stored without a picture.
					manager.deleteDisconnectAccessoryByAccList(gateway.mstrUid, tempAcc);
					for(Accessory acc : tempAcc)
					{
						if (!(manager.haveAccessory(acc.getUID(),acc.getAID(), acc.getType()))) {
							manager.addAccessory(acc.getUID(),acc.getAID(), acc.getType(),null);
						}
					}
				}
			}
		}
		if (tempAcc != null) {
			// A copy is handed to the UI so the shown list is not the buffer that later replies
			// keep appending to.
			final List<Accessory> rows = new ArrayList<Accessory>(tempAcc);
			runOnUiThread(new Runnable() {
				public void run() {
					sensorList = rows;
					gatewayDeviceListAdapter.notifyDataSetChanged();
				}
			});
		}
		// After the final reply the buffer is reset for the next refresh, the list is rebound, and
		// each row is queried for its current state.
		if (supportCMD31) {
			if (isLastCMD) {
				tempAcc = null;
				runOnUiThread(rUIAdapter);
				updateAccessoryStatus();				
			}
		}else {
			if(cmdCount == 0) {
				tempAcc = null;
				runOnUiThread(rUIAdapter);
				updateAccessoryStatus();
			}
		}
	}

	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo)
	{
		for (AccessoryDataInfo info:pAccessoryDataInfo)
		{
			switch (info.nAccessoryType)
			{
			case DOOR_SENSOR:
			case PIR_SENSOR:
				// For door and PIR sensors, function code 5 with a first value of 1 marks the
				// sensor triggered, and each AID is added only once.
				if (info.nFunctionCode == 5)
				{
					if (info.pFunctionCodeInfo.get(0).shortValue() == 1 && !mTriggeredAccessoryID.contains(info.nAID+""))
					{
						mTriggeredAccessoryID.add(info.nAID+"");
					}
				}
				break;
			default:
				break;
			}
		}
		// Queries every row again so the rows pick up the reported change.
		updateAccessoryStatus();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid)
	{}

	@Override
	public void receive_29_DevVer(String uid) {
		// Once the firmware version is known, the gateway's own accessory is queried, as
		// refreshGatewaySensorStatus does when the version was already known.
		Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
		if (acc != null) {
			try {
				acc.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void receiveSensorAllType(String uid, final ArrayList<Integer> allType)
	{
		if (allType != null) {
			new Thread() {
				@Override
				public void run() {
					
					// The counter is set before any item request goes out, so each reply from
					// receiveAccessoryAll is counted against the full number of types.
					cmdCount = allType.size();
					for (int i = 0; i < allType.size() ; i++)
					{
						// Requests go out one type at a time, one second apart, and only while
						// this screen's UID still matches the gateway's.
						if (strUid.equalsIgnoreCase(gateway.mstrUid))
						{
							gateway.cmdGetAccessoryItems(AccessoryType.map(allType.get(i)));
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					updateAccessoryStatus();
				}
			}.start();
		}else {
			// With no type list the screen only rebinds the list and closes the loading dialog.
			runOnUiThread(rUIAdapter);
		}
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse){}
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode)
	{
		// Only records the new status; the dots and row clicks use it on the next bind.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if(mDevice != null) {
			mDevice.mConnStatus = devConnStatus;
		}
	}
	
	@Override
	public void refresh()
	{
		// Pull-to-refresh runs the same reload as onResume.
		refreshGatewaySensorStatus();
	}

	private void syncAccessorys()
	{
		synchronized (sensorList) {
			for(int i = 0; i<sensorList.size(); i++)
			{
				for(int j = 0; j<sensorWantDelete.size(); j++)
				{
					Accessory buffAcc = sensorList.get(i);
					// A row matches when its UID followed by its AID equals a selected key.
					if((buffAcc.getUID()+buffAcc.getAID()).equals(sensorWantDelete.get(j)))
					{
						int[] aid = {buffAcc.getAID()};
						// A delete command for this single AID is sent to the gateway; deleting
						// AID 0, the gateway's own entry, also disconnects it.
						gateway.cmd20DeleteAccessoryItems(1, aid);
						if (buffAcc.getAID() == 0) {
							gateway.disconnect();
						}
						sensorList.remove(buffAcc);
						syncAccessoryList(buffAcc);
						DatabaseManager manager = new DatabaseManager(this);
						Accessory acc = manager.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
						// Removes the accessory's group links, then groups left unused, then the
						// stored accessory record.
						manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
						manager.deleteNoUsedGroup();
						manager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
					}
				}
			}
		}
		// The delete button is reachable only in edit mode, so this click leaves edit mode, clears
		// the selection and rebinds the list.
		actionBarRightBtn.performClick();
	}
	
	private void syncAccessoryList(Accessory accessory)
	{
		// Removes the accessory from the global AllDeviceList.
		AllDeviceList.deleAccItem(accessory);
	}
	
	private void updateAccessoryStatus() {
		Glog.D("Activity_Gateway_Sensor_List", "updateAccessoryStatus");
		if (sensorList != null) {
			for (int i = 0 ; i < sensorList.size() ; i++)
			{
				// Each row's owning gateway gets this screen as its listener and delegate, and
				// hands the row its control channel before the query.
				TUTK_Gateway mDev  = AllDeviceList.getGatewayByUID(sensorList.get(i).getUID());
				mDev.listener =  this;
				mDev.delegate_Gateway_Sensor = this;
				sensorList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
				try {
					sensorList.get(i).sendCMD27QueryFunction();
					// A 100ms gap follows each query, so a list of 10 rows takes at least one
					// second.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
					
			}
		}
	}
	
}
