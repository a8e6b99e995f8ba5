/*
 * Lists the user's gateways and lets the user open one's sensor list, reconnect it, go to the
 * add-device page, or check several for removal. onCreate loads the gateways from AllDeviceList
 * into smartDevBaseList, which the adapter reads directly. setListener registers this activity for
 * each gateway's callbacks and sends either a version query (cmd29) or a state query (cmd27); a
 * cmd29 reply leads to cmd27 in receive_29_DevVer, and 27/28 replies copy arm state into the
 * accessory with id 0 and redraw the rows. A removal runs Remove_DeviceList, then a background
 * thread for local data, then the DEL_DEVICE handler message, then doDelDevice's cloud task and
 * its dialog. Each dialog click lowers mVSaaSTaskCount and calls UIRefresh, which closes the page
 * once no gateway is left and no removal is pending.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.DeviceOnCloud.VSaaSTaskListener;
import com.tutk.kalaySmartHome.DeviceOnCloud.deviceDelTask;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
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
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import general.ThreadTPNS;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Gateway_List extends GiSherlockActivity implements IRegisterSmartDevListener, OnClickListener, IRegisterGatewaySensorListener{

    /**
     * Result code set by the add button (btn_fourth) just before the page finishes; the result
     * intent carries the isAutoAdd extra.
     */
    public static final int RESULT_CODE_ADD_DEVICE_PAGE = 1001;
	/**
	 * Request code for the sensor list page, used both by the direct jump in onCreate and by a row
	 * click; onActivityResult handles its result codes 1, 4 and 10001.
	 */
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;  //檢視
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2;  //編輯
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3;  //歷史
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 4;  //刪除
	
	static final int MAX_LAN_SEARCH_COUNT = 4;
	static final int SEARCHUIDOK = 2;
	/**
	 * Handler message code posted by the Remove_DeviceList worker thread; its obj is the UID being
	 * removed.
	 */
	static final int DEL_DEVICE = 3;
	static final int NOT_CONNECTION_STATUS_CHANGED = 1;
	static final int NULLAP = 0;
	static final int NOT_CONNECT = 0;
    private static final int MAX_Connection_Status_COUNT = 10;
	
	/**
	 * Still 0 at every point the shown code reaches; it is never read or changed here.
	 */
	private int cmdCountTag = 0;
	/**
	 * Set from the TYPE extra. Bundle.getInt returns 0 when the key is absent, so an intent with
	 * extras but no TYPE leaves 0, while an intent with no extras at all gives -1.
	 */
	private int nType = NULLAP;

	/**
	 * Static, so every instance of this activity writes the same field and it holds the adapter
	 * from the latest onCreate. The callbacks, rUIAdapter and the animation listener all refresh
	 * through this field.
	 */
	public static GatewayDeviceListAdapter gatewayDeviceListAdapter;  //設備列表Adapter
	private String TAG = "Activity_Gateway_List";
	public static String Ssid="";
	private Button button_plus = null;
	private AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp p = null;
	private boolean bPasswordResponse = false;	
	private boolean isEditMode = false; //判斷是否進入刪除狀態
	private RelativeLayout deleteBar;
	private ImageButton bottom_bar_del_btn;
	/**
	 * UIDs checked in edit mode. The row checkbox listener adds and removes entries. The list is
	 * emptied whenever edit mode is toggled and after the removal dialog is confirmed.
	 */
	private ArrayList<String> gatewayWantDelete = new ArrayList<String>();
	
    private LinearLayout bottomBar;
    private ImageButton bar_left_btn;
    private TextView bar_right_text_btn;
    private AlphaAnimation mAlphaAnimation;
    /**
     * UIDs sent cmd27 in setListener that have not yet answered. The contains check keeps each UID
     * in the list once, and receive_27_28_AccessoryUpdate removes a UID when its reply arrives.
     */
    private ArrayList<String> waitDeviceAck = new ArrayList<String>(); //安防 GW回覆ACK確認

    /**
     * The synchronized list made here is replaced in onCreate and in UIRefresh by whatever
     * AllDeviceList.getSDBlistByClassCode returns. The adapter reads this field on each call, so
     * every replacement or change must be followed by notifyDataSetChanged.
     */
    List<SmartDevBase> smartDevBaseList = Collections.synchronizedList(new ArrayList<SmartDevBase>());
    /**
     * Counts removals started in Remove_DeviceList whose result dialog the user has not yet
     * closed. It rises once per UID and falls once per dialog click. While it is above 0,
     * UIRefresh keeps the page open even with an empty list.
     */
    private int mVSaaSTaskCount = 0;
    /**
     * True only when the page opened without extras and found no gateway; it is passed as
     * isAutoAdd when the add button is pressed.
     */
    private boolean mNoDevice = false;
    /**
     * UID from an event launch. getView marks that row as triggered until a row click clears the
     * field.
     */
    private String mPushEventUID = "";
    /**
     * One progress dialog shared by all pending removals. The first removal creates it; the dialog
     * click closes it once the count reaches 0, and onStop also closes it.
     */
    private IOTCProgressDialog mProgressDialog = null;
    private ListView listView;
    /**
     * Accessories of type GATEWAY, rebuilt in every setListener call and merged with packed 27/28
     * data in receive_27_28_Only_N_DataInfo.
     */
    private List<Accessory> accList;
	@SuppressWarnings({ "deprecation", "unused" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();		
		
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.navigationbar));
		bar.setCustomView(R.layout.view_titlebar);
		
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(this.getText(R.string.title_activity_gateway));
		
		// getExtras returns null when the intent has no extras, which is the plain-open case
		// handled in the else branch further down.
		Bundle bd = this.getIntent().getExtras();
		nType = NULLAP;
		if(bd != null) {
			nType = bd.getInt("TYPE");
		} else {
			nType = -1;
		}
    
        setContentView(R.layout.activity_gateway_list);

        bar_left_btn = (ImageButton) this.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.INVISIBLE);
        bar_left_btn.setOnClickListener(this);

        bar_right_text_btn = (TextView) this.findViewById(R.id.bar_right_text_btn);
        bar_right_text_btn.setVisibility(View.VISIBLE);
        bar_right_text_btn.setText(getString(R.string.activity_gateway_list_select));
        bar_right_text_btn.setOnClickListener(this);


        // Loaded before the adapter is made, because getCount reads this list as soon as the
        // adapter is attached.
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(com.tutk.smarthome.dev.ClassCode.TUTKGateway);

        listView = (ListView) findViewById(R.id.lstGatewayList);
        gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);
        listView.setAdapter(gatewayDeviceListAdapter);

		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		// Only the fourth bottom-bar button is used, as the add button; the other three are hidden
		// but still take up their space.
		findViewById(R.id.btn_first).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
		button_plus=(Button)findViewById(R.id.btn_fourth);
		button_plus.setBackgroundResource(R.drawable.btn_add_sensor_switch);
		button_plus.setOnClickListener(this);
		
		deleteBar = (RelativeLayout)findViewById(R.id.deleteBar);
		bottom_bar_del_btn = (ImageButton) this.findViewById(R.id.bottom_bar_btn_delete);
		bottom_bar_del_btn.setOnClickListener(this);
		waitDeviceAck.clear();
		if(bd != null){
			String dev_uid = bd.getString("dev_uid");
			short sClassCode=bd.getShort("dev_classCode");
			// Jumps straight to the sensor list of the given UID and uses the VIEW request code,
			// so its result is handled the same way as after a row click.
			if(bd.getBoolean("enterGatewaySensorListPage"))
			{
				Bundle bundle=new Bundle();
				bundle.putString("dev_uid",dev_uid);
				bundle.putShort("dev_classcode",sClassCode);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, Activity_Gateway_Sensor_List.class);
				startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}else if(bd.getBoolean("event")){
				mPushEventUID = dev_uid;

			}


		}else{
			// The cast to TUTK_Gateway relies on the list holding only gateway entries, which the
			// class-code lookup above is meant to return.
			if(smartDevBaseList.size() > 0){
				for (int i=0 ; i< smartDevBaseList.size() ; i++){
					TUTK_Gateway device = (TUTK_Gateway) smartDevBaseList.get(i);
					device.delegate_Gateway_Sensor = this;
				}
				// From six gateways on, the add bar is removed from the layout. The same limit of
				// six guards adding in onActivityResult and restoring the bar when edit mode ends.
				if(smartDevBaseList.size()>=6){
					bottomBar.setVisibility(View.GONE);	//設定GONE就不會佔位置
				}

			}else{
				// With nothing to list, the add button's handler runs at once. It sets
				// RESULT_CODE_ADD_DEVICE_PAGE with isAutoAdd true and finishes this page.
				mNoDevice = true;
				button_plus.performClick();
			}

		}
		// Runs on every branch, including the direct jump to the sensor list.
		setListener();

	}
	
	/**
	 * Called from onCreate, from onRestart and on each DevConnected status change, so each new
	 * connection sends its version or state query again. For every gateway in the global list it
	 * makes sure an accessory with id 0 exists and starts a GatewayConnectHelper check. It then
	 * binds every gateway accessory to its gateway's control and sends the query.
	 */
	private void setListener(){
		for (SmartDevBase dev : AllDeviceList.mDeviceList){

			if(dev.musClassCode == ClassCode.TUTKGateway){
				// The accessory with id 0 is the one whose arm state, last mode and alarming
				// status getView shows for the gateway row.
				if(!AllDeviceList.haveAccessory(dev.mstrUid , 0)) {
					Accessory acc = AccessoryFactory.newAccessory(dev.mstrUid , 0,AccessoryType.GATEWAY,0);
					AllDeviceList.mAccessoryList.add(acc);
					acc.setIotcHACtrl(dev.mIotcHACtrl);
				}
				// A new helper is built for each gateway on each call. Only a password error
				// changes state: the matching list entries get DevConntPwdError and the list is
				// redrawn.
				GatewayConnectHelper helper = new GatewayConnectHelper(dev.mstrUid);
				helper.setOnConnectCallback(new GatewayConnectHelper.OnConnectCallback() {
					@Override
					public void OnDeviceConnected(String uid) {
						Glog.D(TAG,"[OnDeviceConnected]"+uid);
					}

					@Override
					public void OnPasswordError(String uid) {
						// The loop does not stop at the first match, so every entry with that UID
						// gets the error status.
						for (SmartDevBase item : smartDevBaseList) {
							if (item.mstrUid.equals(uid)) {
								item.mConnStatus = DevConnStatus.DevConntPwdError;
								if (gatewayDeviceListAdapter != null) {
									gatewayDeviceListAdapter.notifyDataSetChanged();
								}
							}
						}

						Glog.D(TAG,"[OnPasswordError]"+uid);
					}
				});
				// The check uses the password stored on the device entry.
				helper.doCheckClassCodeAndProdName(dev.mstrPwd);
			}
		}
		ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
		type.add(AccessoryType.GATEWAY);
		accList = AllDeviceList.getAcclist(type);
		for(int i = 0 ; i < accList.size(); i++){
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			if(gateway != null){
				gateway.listener = this;
				gateway.delegate_Gateway_Sensor = this;
				accList.get(i).setIotcHACtrl(gateway.mIotcHACtrl);
				// A null devVer means the version is still unknown. cmd29 is sent, and
				// receive_29_DevVer sends cmd27 once it arrives. Otherwise cmd27 goes out now and
				// the UID waits in waitDeviceAck for its reply.
				if(gateway.mIotcHACtrl.devVer == null){
					gateway.cmd29QueryDeviceVersionFunction();
				} else {
					try {
						accList.get(i).sendCMD27QueryFunction();
						if(!waitDeviceAck.contains(gateway.mstrUid))
							waitDeviceAck.add(gateway.mstrUid);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		Glog.D(TAG, "onActivityResult ...requestCode = " + requestCode + ", resultCode =" + resultCode);
		// Runs before any request-specific handling. It reloads smartDevBaseList and may already
		// finish the page when the list is empty and no removal is pending.
		UIRefresh();
		if (requestCode == 0){
			switch (resultCode) {
				// -1 is Activity.RESULT_OK. The extras carry the new gateway's fields, which
				// SmartDevFactory turns into a device entry with this activity as its listener.
				case -1: //add
				{
					Bundle bdResult = data.getExtras();

					String mstrUid = bdResult.getString("mstrUid");
					short musClassCode = (short)bdResult.getInt("musClassCode");
					String mstrProdName = bdResult.getString("mstrProdName");
					String mstrName = bdResult.getString("mstrName");
					String mstrPwd = bdResult.getString("mstrPwd");
					int mnSmartLoc = bdResult.getInt("mnSmartLoc");

					SmartDevBase new_smart_dev =  SmartDevFactory.onStart_NewSmartDev(this, mstrUid, ClassCode.map(musClassCode), 
																						  mstrPwd, mstrProdName, mstrName, 
																						  mnSmartLoc, this);
					TUTK_Gateway mGateway = (TUTK_Gateway)new_smart_dev;
					char[] devVer = mGateway.mIotcHACtrl.devVer;
					// Checks the gateway firmware version against 1.1.0. It must be exactly three
					// parts, compared in order from the first. For example,
					// {1,1,0} and {2,3,7} use cmd31GetAllTypeandAccessoryItems, while {1,0,9},
					// {0,5,5}, a null version and a two-part version all fall back to
					// cmdGetAllType.
					if(isVersionAtLeast110(devVer))
						mGateway.cmd31GetAllTypeandAccessoryItems();
					else mGateway.cmdGetAllType();
					
					// The entry is kept only while fewer than six gateways are listed, the same
					// limit that hides the add bar.
					if (new_smart_dev != null && smartDevBaseList.size() < 6)
					{
						smartDevBaseList.add(new_smart_dev);
						gatewayDeviceListAdapter.notifyDataSetChanged();
					}
					break;
				}

				default:
					break;
			}
		}else if (requestCode == REQUEST_CODE_SMARTHOMEDEVICE_VIEW){
			// A delete extra from the sensor page closes this page too, but only when the list,
			// already reloaded by UIRefresh above, is empty.
			if(data!=null&&data.getExtras()!=null&&data.getExtras().containsKey("delete")&&smartDevBaseList.size()==0){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			switch (resultCode) {
				// Same rebuild as the add case. containsUid also skips the entry when its UID is
				// already listed, so an updated gateway does not appear twice.
				case 1: //update
				{
					Bundle bdResult1 = data.getExtras();

					String mstrUid = bdResult1.getString("mstrUid");
					short musClassCode = (short)bdResult1.getInt("musClassCode");	
					String mstrProdName = bdResult1.getString("mstrProdName");
					String mstrName = bdResult1.getString("mstrName");
					String mstrPwd = bdResult1.getString("mstrPwd");
					int mnSmartLoc = bdResult1.getInt("mnSmartLoc");
	
					SmartDevBase new_smart_dev =  SmartDevFactory.onStart_NewSmartDev(this, mstrUid, ClassCode.map(musClassCode), 
																		 mstrPwd, mstrProdName, mstrName, 
																		 mnSmartLoc, this);
					TUTK_Gateway mGateway2 = (TUTK_Gateway)new_smart_dev;
					char[] devVer2 = mGateway2.mIotcHACtrl.devVer;
					if(isVersionAtLeast110(devVer2))
						mGateway2.cmd31GetAllTypeandAccessoryItems();
					else mGateway2.cmdGetAllType();
					
					if (new_smart_dev != null && smartDevBaseList.size() < 6 && !containsUid(new_smart_dev.mstrUid))
					{
                        smartDevBaseList.add(new_smart_dev);
                        gatewayDeviceListAdapter.notifyDataSetChanged();
                    }
					break;
				}

				// Clears only the local list; the next UIRefresh reloads it from AllDeviceList.
				case 4: //delete
					smartDevBaseList.clear();
					runOnUiThread(rUIAdapter);
					
					break;

				case 10001:
					data.getExtras().getString("mstrUid");
					gatewayDeviceListAdapter.notifyDataSetChanged();
					break;
					
				default:
					break;
			}
		}else if(requestCode == REQUEST_CODE_SMARTHOMEDEVICE_EDIT){

			// The edit page's result only triggers a redraw, posted to the UI thread.
			runOnUiThread(rUIAdapter);

		}
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false only until a branch below assigns it; every path sets it.
		boolean result = false;

		switch (keyCode) {
		//執行返回事件
		case KeyEvent.KEYCODE_BACK:
		{
			// In edit mode, back leaves edit mode through the select button's handler and consumes
			// the key.
			if(isEditMode){
				bar_right_text_btn.performClick();
				result = true;
				break;
			}else{
				// There is no break after quit(), so the case falls through to default and the key
				// is also passed to super.
				quit();
			}
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View v) {

		// Used only by the add-button branch, as the result intent.
		Intent it = new Intent();

		switch (v.getId()){

			case R.id.bar_left_btn:
				quit();
				break;

			case R.id.bottom_bar_btn_delete:
			{

				// Does nothing when no gateway is checked.
				if(gatewayWantDelete.size() != 0){
					AlertDialog.Builder builder =	new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
											TextView view = new TextView(this);
											// Padding of 10dp on the sides and 20dp top and
											// bottom, turned into pixels for the screen density;
											// at density 2.0 that gives 20px and 40px.
											view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics()), 
													 		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics()), 
													 		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics()), 
															(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics()));
											view.setTextSize(20);
											view.setText(getString(R.string.listView_Device_MENU_Remove));
											builder.setView(view);
											builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Each checked UID is removed in turn, and each one
													// adds to mVSaaSTaskCount. The list is cleared only
													// after the loop, since the loop iterates over it;
													// the button click then ends edit mode.
													for(String uid : gatewayWantDelete ) {
														Remove_DeviceList(uid);
													}
													gatewayWantDelete.clear();
													bar_right_text_btn.performClick();
												}
											});
											builder.setNegativeButton(getString(R.string.cancel), null);
											builder.show();
								
				}
				break;
			}

			case R.id.btn_fourth://切換到加入裝置頁面
			{
				Bundle bundle = new Bundle();
				// isAutoAdd is true only when the page found no gateway on a plain open.
				bundle.putBoolean("isAutoAdd", mNoDevice);
				it.putExtras(bundle);
				// The result must be set before quit() finishes the page, or the caller would not
				// get it.
				setResult(RESULT_CODE_ADD_DEVICE_PAGE, it);
				quit();
				break;
			}
			case R.id.bar_right_text_btn:
				// When edit mode ends, the add bar slides back only below six gateways; otherwise
				// just the delete bar hides and the add bar stays hidden, as onCreate arranged.
				// Entering edit mode shows the delete bar and hides the add bar.
				if(isEditMode)
				{
					gatewayWantDelete.clear();
					if(smartDevBaseList.size()<6)
					{
						bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
						bottomBar.setVisibility(View.VISIBLE);
						deleteBar.setVisibility(View.INVISIBLE);
					}
					else
					{
						deleteBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
						deleteBar.setVisibility(View.INVISIBLE);
					}
					
					bar_right_text_btn.setText(R.string.activity_gateway_list_select);
				}
				else
				{
					deleteBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
					deleteBar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.INVISIBLE);
					
					bar_right_text_btn.setText(R.string.activity_gateway_list_cancel);
				}
				
				// The redraw that follows swaps each row between its checkbox and its more arrow.
				isEditMode = !isEditMode;
				gatewayDeviceListAdapter.notifyDataSetChanged();

				break;

			default:
				break;
		}

	}

	/**
	 * Runs on the UI thread. It removes the entry from the local list at once, then does the
	 * database, push-service and global-list cleanup on a worker thread. The cloud removal starts
	 * later through the handler.
	 */
	public void Remove_DeviceList(final String sele_del_Uid) {
		Glog.D("Activity_Gateway_List","Remove_DeviceList uid:"+sele_del_Uid);
		// Reused when several UIDs are removed together, so only one progress dialog is shown.
		if(mProgressDialog == null) {
			mProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.txt_processing), false, false);
		}
		// Matched by the decrement in the dialog click set up in doDelDevice.
		mVSaaSTaskCount++;

		// Only the first entry with that UID is removed. The break right after remove() ends the
		// for-each loop, which would otherwise throw ConcurrentModificationException on its next
		// step.
		for (SmartDevBase smarDev : smartDevBaseList){
			if(smarDev.mstrUid.equals(sele_del_Uid)){
				smartDevBaseList.remove(smarDev);
				break;
			}
		}

		new Thread(new Runnable() 
		{		
			@Override
			public void run() {
				// The worker removes the stored device row, starts ThreadTPNS for the UID, clears
				// its sensors and drops it from AllDeviceList. It then posts DEL_DEVICE 500 ms
				// later, so the cloud task starts only after this local cleanup.
				final DatabaseManager dbnewmanager = new DatabaseManager(Activity_Gateway_List.this);
                dbnewmanager.removeDeviceByUID(sele_del_Uid);
                ThreadTPNS threadTPNS = new ThreadTPNS(Activity_Gateway_List.this, sele_del_Uid, 1, 2);
                threadTPNS.start();
				removeGatewaySensor(sele_del_Uid);
				AllDeviceList.deleGatewayByUID(sele_del_Uid);
                Message msg = new Message();
                msg.what = DEL_DEVICE;
                msg.obj = sele_del_Uid;
                handler.sendMessageDelayed(msg,500);
			}
		}).start();
	}
	/**
	 * Made in a field initializer while the activity is constructed on the main thread. The
	 * no-argument Handler binds to that thread's looper, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOT_CONNECTION_STATUS_CHANGED:
                {
                    // Posts the shared redraw runnable to the UI thread.
                    runOnUiThread(rUIAdapter);
                }
                break;
                case DEL_DEVICE:
                {
                    String mstrUid_temp = (String)msg.obj;
                    // The count went up in Remove_DeviceList, on the UI thread, before the delay.
                    // UIRefresh checks this count, so it will not close the page while any delete
                    // is still pending.
                    doDelDevice(mstrUid_temp);
                }
                break;
                default:
                break;
            }
        };
    };

    /**
     * Starts the cloud removal task for one UID. When it answers and the page is not finishing, an
     * OK dialog shows the returned message and task code. Clicking OK lowers mVSaaSTaskCount,
     * closes the progress dialog once none are pending, and calls UIRefresh, which may close the
     * page.
     */
    private void doDelDevice(String mstrUid) {
        deviceDelTask delTask = new deviceDelTask(this, mstrUid, new VSaaSTaskListener() {

            @Override
            public void onResponse(String mstrUid, int nTaskCode, String msg) {
                if(!isFinishing()) {
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(Activity_Gateway_List.this, msg,
                            getResources().getString(R.string.ok), nTaskCode);
                    Custom_Ok_Dialog.registDialogListener(new  Custom_Ok_Dialog.DialogListener() {

                        @Override
                        public void click(int request) {
                            mVSaaSTaskCount--;
                            // The progress dialog closes only when this was the last pending
                            // removal; for earlier clicks it stays up.
                            if(mVSaaSTaskCount <= 0 && mProgressDialog != null && mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            UIRefresh();

                        }
                    });
                    dlg.setCancelable(false);
                    dlg.show();
                }
            }
        }, false);
        delTask.execute();
    }
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		
		Glog.E(TAG,"Gateway+++++++connectionStatusChanged,UID:"+strUid+"  ,devConnStatus:"+devConnStatus.getValue());
		    TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		    if(mDevice != null) {
				mDevice.mConnStatus = devConnStatus;
				if (devConnStatus == DevConnStatus.DevConnected) {
					setListener();
				}
			}
			runOnUiThread(rUIAdapter);	
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx,
			int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {

	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
		AllDeviceList.getGatewayByUID(uid);
		if(accessorys != null){
			try {
				Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
				if(waitDeviceAck.contains(uid))
					waitDeviceAck.remove(uid);
				if(accessorys[0].getType() == AccessoryType.GATEWAY){
					acc.setArm(accessorys[0].getArm());
					acc.setLast_mode(accessorys[0].getLast_mode());
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		runOnUiThread(rUIAdapter);
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, amount, _N_DataInfo);
		if(accList != null){
			for(Accessory temp : accList){
				if(temp.getUID().equals(uid) && temp.getAID() == 0){
					break;
				}
			}
		}
		UIRefresh();
	}

	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		runOnUiThread(rUIAdapter);
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {

	}

	@Override
	public void receive_29_DevVer(String uid) {
		AllDeviceList.getSmartDevBaseByUID(uid);
		Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
		if(acc != null){
			try {
				acc.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if(pushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if(pushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	/**
	 * Called after activity results, after each removal dialog click and after merged 27/28 data.
	 * It always reloads from AllDeviceList, so entries added or removed locally are replaced by
	 * the global state.
	 */
	private void UIRefresh(){
		smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);
		gatewayDeviceListAdapter.notifyDataSetChanged();
		// 沒有裝置且沒有進行中的刪除工作時回到上一頁
		if(smartDevBaseList.size() == 0 && mVSaaSTaskCount <= 0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("delete", true);
			intent.putExtras(bundle);
			// The caller gets RESULT_OK with delete set to true.
			setResult(RESULT_OK, intent);
			quit();
		}
	}

	/**
	 * Compares the values of the chars, not digit characters: '\1' is the value 1. ver[2] is never
	 * read, so {1,1,x} passes for any x, and {1,4,0} passes through the ver[1] check. Any array
	 * whose length is not three fails.
	 */
	private static boolean isVersionAtLeast110(char[] ver){
		if(ver == null || ver.length != 3) return false;
		if(ver[0] != '\1') return ver[0] > '\1';
		return ver[1] >= '\1';
	}

	/**
	 * Linear search by UID over the current list, used to keep the update result from adding a
	 * duplicate.
	 */
	private boolean containsUid(String uid){
		for (SmartDevBase dev : smartDevBaseList){
			if(dev.mstrUid.equals(uid)) return true;
		}
		return false;
	}

	/**
	 * Runs on the Remove_DeviceList worker thread. For each stored accessory of the UID, it
	 * deletes that accessory's group rows by primary key and drops it from AllDeviceList. Only
	 * then are the accessory rows deleted, since the per-accessory lookup reads those rows.
	 * deleteNoUsedGroup is called last.
	 */
	public void removeGatewaySensor(String uid){
		DatabaseManager dbnewmanager = new DatabaseManager(this);
		List<Accessory> list = dbnewmanager.getAccessoriesByUID(uid);
		for(Accessory accessory : list){
			Accessory acc = dbnewmanager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
			if(acc != null){
				dbnewmanager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
			}
			AllDeviceList.deleAccItem(uid, accessory.getAID());
		}
		dbnewmanager.deleteAccessoryByUID(uid);
		dbnewmanager.deleteNoUsedGroup();
	}
	
	/**
	 * One shared runnable, so callbacks on any thread can ask for a redraw through runOnUiThread.
	 */
	private Runnable rUIAdapter = new Runnable() {
		
    	@Override
    	public void run() {
    			gatewayDeviceListAdapter.notifyDataSetChanged();		
    	}
	};

	@Override
	protected void onStart() {
		Glog.E(TAG,"+++onStart:"+TAG);
		// Makes this activity the listener of each listed device again before the page becomes
		// visible.
		if(smartDevBaseList != null){
			int dev_count = smartDevBaseList.size();

			for (int i=0 ; i<dev_count; ++i){
				SmartDevBase dev = smartDevBaseList.get(i);
				dev.listener = this;
    			   
				switch (dev.musClassCode){
					case SmartOutlet_STT_TypeA:
						// Only formats the current time (month, day, hour, minute, then four-digit
						// year) and logs it; nothing is sent to the device.
						SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmyyyy");
						Date curDate = new Date(System.currentTimeMillis());// 獲取當前時間
						String dateString = formatter.format(curDate);
						Glog.E(TAG, "Date: " + dateString);

						break;

					case AbocomOutlet:
						SimpleDateFormat format = new SimpleDateFormat("MMddHHmmyyyy");
						Date date = new Date(System.currentTimeMillis());// 獲取當前時間
						String sdateString = format.format(date);
						Glog.E(TAG, "Date: " + sdateString);

						break;

					default:
						break;
				}
			}
		}

		super.onStart();
	}
	
	@Override
	protected void onStop() {
		
	    // The dialog is closed and nulled when the page stops, so the next Remove_DeviceList makes
	    // a new one; mVSaaSTaskCount is left unchanged.
	    if(mProgressDialog != null && mProgressDialog.isShowing()){
	    	mProgressDialog.dismiss();
	    	mProgressDialog = null;
	    }
	    	
	    super.onStop();
	}
	
	@Override
	protected void onRestart() {
		Glog.E(TAG,"+++onRestart:"+TAG);
		// On return from another page, this activity is set as listener of each listed device
		// again. setListener then resends the version or state queries.
		if(smartDevBaseList != null){
			for(int i=0 ; i < smartDevBaseList.size(); ++i){
	    	   smartDevBaseList.get(i).listener = this;
			}
		}
	    	
		runOnUiThread(rUIAdapter);
		setListener();
		super.onRestart();
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void quit(){
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	
	/**
	 * 自訂 Device ListView Item 點按事件回呼物件
	 */
	private class DeviceListItem_OnClickListener implements OnClickListener
	{
		/**
		 * The only command handled; any other id just triggers the redraw at the end of onClick.
		 */
		public final static int TYPE_TO_SENSOR_LIST = 0;  //切換至感測器列表

		/**
		 * Captured when getView binds the row. getView makes a new listener on each bind, so the
		 * position matches the row's current data.
		 */
		private final int mnPos;  //目前的Position
		private final int mnCmdId;  //Command ID
		
		public DeviceListItem_OnClickListener(int nPos, int nCmdId)
		{
			mnPos   = nPos;
			mnCmdId = nCmdId;
		}
		
		@Override
		public void onClick(View v) 
		{
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			
			SmartDevBase devBase = smartDevBaseList.get(mnPos);
			Bundle bd = new Bundle();
			bd.putString("dev_uid",devBase.mstrUid);
			bd.putShort("dev_classcode", (short)devBase.musClassCode.getValue());
			Intent it = new Intent();
			
			switch(mnCmdId)
			{
				case TYPE_TO_SENSOR_LIST:
					// In edit mode a click opens nothing; getView also detaches this listener
					// then.
					if(!isEditMode){
					switch(devBase.musClassCode)
					{
						case TUTKGateway:
							// Clearing the event UID removes the triggered mark from that row when
							// the list is drawn again.
							mPushEventUID = "";
							it.putExtras(bd);
							it.setClass(Activity_Gateway_List.this, Activity_Gateway_Sensor_List.class);
							startActivityForResult(it, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;				
					}
					}
					break;
			}

			runOnUiThread(rUIAdapter);
		}
	
	}
	

	/**
	 * 自訂裝置列表轉接器物件 ( ListView Adapter )
	 */
	private class GatewayDeviceListAdapter extends BaseAdapter 
	{ 		
		private LayoutInflater mInflater;
		
    	
		public GatewayDeviceListAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);	
		}
		
		/**
		 * Reads the live field, so a replaced list shows after the next notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return smartDevBaseList.size();
		}

		@Override
		public Object getItem(int position) {
			Object obj = smartDevBaseList.get(position);
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the single custom row view, stored as the row's tag for reuse.
		 */
		private class _Gateway_Item_Holder 
		{
			private _Gateway_Item itemLayout;

		}

		/**
		 * Fades from 0.2 to 1.0 alpha over 500 ms and reverses on each of 4 repeats, so it runs
		 * five passes, 2.5 s in all. One object is shared by every blinking button. When it ends,
		 * the list redraws, and a row still alarming gets the animation again.
		 */
		private void initAlphaAnimation(){
			mAlphaAnimation = new AlphaAnimation(0.2f, 1.0f);
			mAlphaAnimation.setDuration(500);
			mAlphaAnimation.setRepeatCount(4);
			mAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
			mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					gatewayDeviceListAdapter.notifyDataSetChanged();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			_Gateway_Item_Holder holder;
			
			SmartDevBase mDevice = (SmartDevBase)getItem(position); 

			if(mDevice == null)
			{		
				return null;
			}
			
			// A new row is built with the application context and tagged with its holder; a
			// recycled row is reused with the same holder.
			if(convertView == null)
			{				
				holder = new _Gateway_Item_Holder();

				holder.itemLayout = new _Gateway_Item(getApplicationContext());

				convertView = holder.itemLayout;

				convertView.setTag(holder);
				
			}
			else
			{
				holder = (_Gateway_Item_Holder)convertView.getTag();
			}
			
			if(holder != null)
			{
				holder.itemLayout.getImg().setImageResource(SmartDevFactory.getIconResIdByClasscode(mDevice.musClassCode));
                
				// Edit mode shows the checkbox and hides the more arrow, alarm and loading views.
				// Normal mode hides the checkbox and clears the triggered mark, which later steps
				// may set again.
				if(isEditMode)
				{
					holder.itemLayout.setImgMoreShow(false);
					holder.itemLayout.setCbxShow(true);
                    holder.itemLayout.setImgAlarmShow(false);
                    holder.itemLayout.setLoadingShow(false);
				}
				else
				{
					holder.itemLayout.setImgMoreShow(true);
					holder.itemLayout.setCbxShow(false);
                    holder.itemLayout.setTriggeredStatus(false);
				}

                // The status text also decides the refresh icon below: it is hidden only when the
                // text equals the connected string.
                String strConnStatus = ActivityDevicesMain_Gi.getConnectionStatusString(Activity_Gateway_List.this, ((TUTK_Gateway) mDevice).mConnStatus);
                if(((TUTK_Gateway) mDevice).musClassCode == ClassCode.TUTKGateway)
                {
                    Glog.D(TAG,"[strConnStatus]"+strConnStatus+","+"[mConnStatus]"+((TUTK_Gateway) mDevice).mConnStatus);
                    holder.itemLayout.setTitleStatusInfoString(mDevice.mstrName, strConnStatus, ((TUTK_Gateway) mDevice).mstrUid);
                }

                if(strConnStatus.equals(getString(R.string.connConnected))){
					holder.itemLayout.setImgRefreshShow(false);
				}else{
					holder.itemLayout.setImgRefreshShow(true);
				}
				// A gateway that is not connected shows the offline arm icon and the grey name
				// icon, with loading and triggered cleared.
				if(((TUTK_Gateway)mDevice).mConnStatus != DevConnStatus.DevConnected){
					holder.itemLayout.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
					holder.itemLayout.setConnectionResources(R.drawable.icon_name_gr);
                    holder.itemLayout.setLoadingShow(false);
                    holder.itemLayout.setTriggeredStatus(false);
				} else if (((TUTK_Gateway)mDevice).mConnStatus == DevConnStatus.DevConnected) {
                    holder.itemLayout.setConnectionResources(R.drawable.icon_name_g);
					try {
						// The accessory with id 0 holds the gateway's arm flag, last mode and
						// alarming status.
						Accessory gatewayAcc = AllDeviceList.getAccByUIDAID(mDevice.mstrUid , 0);
						boolean isTriggerAcc;
						// Only the listed sensor types can mark the row; the first such sensor
						// with trigger 1 sets the triggered mark and ends the scan.
						for(Accessory accessory : ((TUTK_Gateway)mDevice).pAccessory){
							isTriggerAcc = false;
							switch (accessory.getType()) {
								case DOOR_SENSOR:
								case SMOKE_SENSOR:
								case WATERLEAK_SENSOR:
								case PIR_SENSOR:
								case GAS_SENSOR:
								case VIBRATE_SENSOR:
								case LEAK_SENSOR:
								case SIREN_SENSOR:
                                    isTriggerAcc = true;
									break;
								default:
									break;
							}
							if(isTriggerAcc && accessory.getTrigger() == 1){
								holder.itemLayout.setTriggeredStatus(true);
								break;
							}
						}
						// Arm 1 shows the armed icons and resets all three mode buttons. The last
						// mode then picks one to highlight: 1 the phone button, 0 the alarm
						// button, 2 the alarm-and-phone button. That button blinks only when the
						// alarming status is not 0; any other last mode leaves all three plain.
						if(gatewayAcc.getArm() == 1){
							holder.itemLayout.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm);
							holder.itemLayout.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_n,null);
							holder.itemLayout.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_n,null);
							holder.itemLayout.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_n,null);
							if(mAlphaAnimation == null) initAlphaAnimation();
							AlphaAnimation anim = (gatewayAcc.getAlarming_Status() != 0) ? mAlphaAnimation : null;
							switch (gatewayAcc.getLast_mode()) {
								case 1:
									holder.itemLayout.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_h , anim);
									break;
								case 0:
									holder.itemLayout.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_h,anim);
									break;
								case 2:
									holder.itemLayout.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_h,anim);
									break;
							}
						} else {
							// Disarmed: the disarm icons are shown, and the last mode is marked
							// with the _d variant without blinking.
							holder.itemLayout.setImgAlarmBackgroundResource(R.drawable.btn_gateway_disarm);
							holder.itemLayout.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n,null);
							holder.itemLayout.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n,null);
							holder.itemLayout.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n,null);
							switch (gatewayAcc.getLast_mode()) {
								case 1:
									holder.itemLayout.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_d , null);
									break;
								case 0:
									holder.itemLayout.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_d , null);
									break;
								case 2:
									holder.itemLayout.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_d , null);
									break;
							}
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
                } else {
                    holder.itemLayout.setConnectionResources(R.drawable.icon_name_r);
					holder.itemLayout.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n,null);
					holder.itemLayout.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n,null);
					holder.itemLayout.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n,null);
                    holder.itemLayout.setLoadingShow(false);
                    holder.itemLayout.setTriggeredStatus(false);
                }

				// Set after all the status steps, so the event gateway's row is marked triggered
				// whatever its sensors report.
				if(mDevice.mstrUid.equals(mPushEventUID)){
					holder.itemLayout.setTriggeredStatus(true);
				}
                final TUTK_Gateway finalMDevice =  (TUTK_Gateway)mDevice;
				// The refresh button works on a new thread: it disconnects, reconnects with 3000,
				// sets this activity as sensor delegate again and sends cmd29. The version reply
				// then leads to cmd27 through receive_29_DevVer.
				holder.itemLayout.setImgRefreshOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(finalMDevice != null){
							new Thread(new Runnable() {
								@Override
								public void run() {
									finalMDevice.disconnect();
									finalMDevice.connect(3000);
									finalMDevice.delegate_Gateway_Sensor = Activity_Gateway_List.this;
									finalMDevice.cmd29QueryDeviceVersionFunction();
								}
							}).start();
						}
					}
				});
				// The listener is removed before the checked state is restored, so reusing a row
				// does not fire it and change gatewayWantDelete; it is attached again right after.
				holder.itemLayout.setCbxOnCheckedChangeListener(null);
				holder.itemLayout.setCbxChecked(gatewayWantDelete.contains(((TUTK_Gateway) mDevice).mstrUid));
				holder.itemLayout.setCbxOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if(isChecked){
							gatewayWantDelete.add(((TUTK_Gateway) mDevice).mstrUid);
						}
						else{
							gatewayWantDelete.remove(((TUTK_Gateway) mDevice).mstrUid);
						}
						gatewayDeviceListAdapter.notifyDataSetChanged();

					}
				});

				// Darkens the parent row to alpha 0x1a on press and clears it on release or
				// cancel. Down and up return false so the checkbox still handles them; cancel and
				// all other actions return true and are consumed here.
				holder.itemLayout.setCbxOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
								break;
							case MotionEvent.ACTION_UP:
								((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
								break;
							case MotionEvent.ACTION_CANCEL:
								((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
								return true;

							default:
								return true;
						}

						return false;
					}
				});

				// Only a connected row opens its sensor list on click, and not in edit mode. A row
				// that is not connected loses its body and arm-button listeners below.
				if(((TUTK_Gateway) mDevice).mConnStatus == DevConnStatus.DevConnected)
				{
					
					if(isEditMode)
					{
						holder.itemLayout.setItemInfoBodyOnClickListener(null);
					}
					else
					{
						holder.itemLayout.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position, DeviceListItem_OnClickListener.TYPE_TO_SENSOR_LIST));
					}
					
					 // Same press highlight as the checkbox, on the body view itself; moves and
					 // cancels are consumed.
					 holder.itemLayout.setItemInfoBodyOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) 
							{
								case MotionEvent.ACTION_DOWN: // 按下
									v.setBackgroundColor(Color.argb(0x1a, 0, 0, 0));
									break;
								case MotionEvent.ACTION_UP: // 放開 Ex: 短按下再放開
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
									
								case MotionEvent.ACTION_CANCEL:
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									return true;
									
								default:
									return true;
							}
							
							return false;
						}
						 
					 });
				}
				else
				{
					holder.itemLayout.setImgAlarmOnClickListener(null);
					holder.itemLayout.setItemInfoBodyOnClickListener(null);
					holder.itemLayout.setItemInfoBodyOnTouchListener(null);
					holder.itemLayout.setImgArmPhoneOnClickListener(null);
					holder.itemLayout.setImgArmAlarmOnClickListener(null);
			        holder.itemLayout.setImgArmAlarmPhoneOnClickListener(null);
				}
				// A picture stored in the database for this UID replaces the class icon set
				// earlier, but only when the path names an existing file. Each bind opens a new
				// DatabaseManager.
				DatabaseManager dbnewmanager = new DatabaseManager(Activity_Gateway_List.this);
				String picPath = dbnewmanager.getPicPathByDeviceUID(finalMDevice.mstrUid);

				if(picPath!=null) {
					File picFile = new File(picPath);
					if(picFile!=null&&picFile.isFile()&&picFile.exists()){
						PicturePickerDialog.setPicIntoImageView(holder.itemLayout.getImg(), picFile);
					}
				}
			}		
			return convertView;
		}  
    }

}
