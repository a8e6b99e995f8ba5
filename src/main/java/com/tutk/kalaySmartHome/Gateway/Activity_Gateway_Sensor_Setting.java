/*
 * Shows and edits the settings of one gateway, or of one accessory attached to it, chosen by the
 * UID and optional accessory extras in the launching intent. onCreate reads those extras, init
 * finds the gateway and accessory in AllDeviceList and registers this page as the gateway's sensor
 * delegate, and the layout then shows either a name-only form (accessory) or the fuller gateway
 * form with password, change-password, Wi-Fi and firmware rows. Save validates the fields, shows a
 * progress dialog, renames the accessory and sets isThisPage. The save then finishes in
 * receive_27_28_Only_N_DataInfo, which writes name, password and picture path to the database,
 * starts a cloud update and closes the page. Delete removes the device from memory and the
 * database, and reports "delete" = true to the caller.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;
import appteam.Utils;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.DeviceOnCloud.CloudAccountInfo;
import com.tutk.kalaySmartHome.DeviceOnCloud.VSaaSTaskListener;
import com.tutk.kalaySmartHome.DeviceOnCloud.deviceDelTask;
import com.tutk.kalaySmartHome.DeviceOnCloud.deviceUpdateTask;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.OTA.FWVersionActivity;
import com.tutk.kalaySmartHome.OTA.OTAVersionResp;
import com.tutk.kalaySmartHome.OTA.OTA_CheckVersion;
import com.tutk.kalaySmartHome.OTA.OTA_HttpListener;
import com.tutk.kalaySmartHome.lighting.Activity_Device_WifiList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.R;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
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
import com.tutk.smarthome.device.Abocom_OutletDelegate;
import com.tutk.smarthome.device.Outlet_Abocom;
import com.tutk.smarthome.device.SmartDevFactory;
import com.tutk.smarthome.qr_codeActivity;

import general.ThreadTPNS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, text watcher, device observer and gateway sensor delegate, so
 * the gateway's callbacks and the form events all arrive at the methods below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class Activity_Gateway_Sensor_Setting extends GiSherlockActivity 
						implements View.OnClickListener, QueryDeviceObserver, IRegisterSmartDevListener, 
						Abocom_OutletDelegate, IRegisterGatewaySensorListener, TextWatcher {

	/**
	 * Log tag used by the callbacks that only log and ignore their event.
	 */
	private String 					  	TAG = "Activity_SetDevice";
	private ImageButton 			  	bar_left_btn;
	private TextView 					txtActionBarRight;
	private IOTCProgressDialog 		 	mProgressDialog = null;
	private ImageView				  	devicePicView;
	private EditText 				  	edittext_name;
	private EditText 					edittext_password;
	private TextView					deviceUID;
	private String 		 				strUid = null;
	/**
	 * Name being saved. Save sets it from the name box, and receive_27_28_Only_N_DataInfo
	 * overwrites it from the device or accessory before showing and storing it.
	 */
	private String 		 				strName = null;
	/**
	 * Read from the intent extras and forwarded unchanged to the Wi-Fi list screen.
	 */
	private short 						mClassCode = 0;
	/**
	 * Once a picture pick succeeds, a later cancelled pick no longer deletes devicePicFile.
	 */
	private boolean						getPicFileSuccess = false;
	/**
	 * Picture for this device. When it is non-null, its path is stored in the database on save,
	 * and it is the source that uploadDevicePicFile compresses.
	 */
	private File 						devicePicFile;
	/**
	 * Both upload flags must be true before addDeviceHandler writes the devicePhoto record.
	 */
	private boolean						uploadPicMediumSuccess = false;
	private boolean						uploadPicSmallSuccess = false;
	/**
	 * Medium (640x640) and small (100x100) JPEG copies of devicePicFile, built by
	 * uploadDevicePicFile.
	 */
	private ParseFile					fileMedium;
	private ParseFile					fileSmall;
	public final static String 			BUNDLE_KEY_DEVICE_UID = "dev_uid";
	public final static String 			BUNDLE_KEY_DEVICE_CLASSCODE = "dev_classcode";
	public static short 				munDeviceClassCode = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on these and also on
	 * code 0.
	 */
	public static final int 			REQUESTCODE_TAKEPICTURES = 1;
	public static final int 			REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
	private static final int 			REQUEST_CODE_CHANGE_PASSWORD = 3;
	private static final int 			REQUEST_CODE_GET_WIFI_LIST = 4;
	private static final int 			REQUEST_CODE_FIRMWARE_VERSION = 5;
	
	/**
	 * Message codes for addDeviceHandler, posted from the upload callbacks in uploadDevicePicFile.
	 */
	private static final int 			HANDLER_WHAT_PICUPLOAD_COMPLETE = 0;
	private static final int 			HANDLER_WHAT_JUMP_TO_SUCCESS = 1;
	
	public static String 				mySaveSSid = "";
	private RelativeLayout				passwordSection;
	private RelativeLayout				changePasswordSection;
	private RelativeLayout				wifiNetworkSection;
	private RelativeLayout				upgradeFWSection;
	private TextView					newFirmwareTip;
	private ImageButton 				btnDeleteDevice;
	
	
	private AccessoryType 				nAccessoryType;
	/**
	 * Accessory AID from the extras. It stays 0 for a gateway, and the picture-path code treats
	 * AID 0 as the gateway's own picture.
	 */
	private int 						nAID = 0;						// AID
	
	/**
	 * Created on the activity's thread, so handleMessage runs there. Each finished upload posts
	 * one PICUPLOAD_COMPLETE message, and only the message that finds both flags set saves the
	 * record and quits, so the first of the two messages does nothing.
	 */
	private Handler 					addDeviceHandler = new Handler(){


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HANDLER_WHAT_PICUPLOAD_COMPLETE && uploadPicMediumSuccess && uploadPicSmallSuccess){
				ParseObject devicePhoto = new ParseObject("devicePhoto");
				// A gateway's photo is stored under AID 0, matching the AID 0 used for gateway
				// picture paths in receive_27_28_Only_N_DataInfo.
				devicePhoto.put("AID", isGateway ? 0 : nAID);
				devicePhoto.put("UID", strUid);
				devicePhoto.put("picMedium", fileMedium);
				devicePhoto.put("picSmall", fileSmall);
				devicePhoto.put("userID", ParseUser.getCurrentUser());
				// The save runs in the background, and quit() does not wait for it.
				devicePhoto.saveInBackground();
				//默认已经是执行在主thread上
				quit();
			}
			else if(msg.what == HANDLER_WHAT_JUMP_TO_SUCCESS){
				quit();
			}
			
		}
		
	};

	private Accessory accessory = null;
	/**
	 * Gateway found by strUid in init. It is also used for an accessory, because accessory
	 * commands and the delete go through it.
	 */
	private TUTK_Gateway device = null;
	/**
	 * True when the gateway found for strUid has a class code other than TUTKGateway. Such a
	 * device gets the gateway-style form and the Wi-Fi sensor delete path.
	 */
	private boolean isWifiSensor = false;
	/**
	 * True when the extras carry neither accessory key.
	 */
	private boolean isGateway = false;
	/**
	 * Set by Save and cleared by the first matching 27/28 reply, so a reply completes the save
	 * only once and only after Save was pressed.
	 */
	private boolean isThisPage = false;

	/**
	 * Common exit after a save: drops any progress dialog, then closes with the right slide
	 * animation.
	 */
	private void quit(){
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * init must run before the views are filled, because the branch below reads device, accessory
	 * and isWifiSensor, which init sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// The extras bundle is read without a null check, so the launching intent must carry
		// extras.
		Bundle b = getIntent().getExtras();
		this.mClassCode = b.getShort(BUNDLE_KEY_DEVICE_CLASSCODE);
		this.strUid = b.getString(BUNDLE_KEY_DEVICE_UID);
		
		// Either key alone marks an accessory. A missing int key reads as 0 from Bundle.getInt.
		if(b.containsKey("accessoryType") || b.containsKey("accessoryAID"))
		{
			this.isGateway = false;
			this.nAccessoryType = AccessoryType.map(b.getInt("accessoryType"));
			this.nAID = b.getInt("accessoryAID");
		}else{
			this.isGateway = true;
		}
		
		init();
	
		initActionBar();
		
		setContentView(R.layout.activity_gateway_sensor_set_devices);
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));
		
		this.devicePicView = (ImageView) findViewById(R.id.devicePic);
		//添加图标（暂时没有设备拍的照片）
		this.devicePicView.setImageResource(isGateway ? R.drawable.icon_gateway : SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()));
		this.deviceUID = (TextView) findViewById(R.id.deviceUID);
		this.edittext_name = (EditText) findViewById(R.id.editTextName);
		this.passwordSection = (RelativeLayout) findViewById(R.id.passwordSection);
		this.edittext_password = (EditText) findViewById(R.id.editTextPassword);
		
		this.changePasswordSection = (RelativeLayout) findViewById(R.id.changePasswordSection);
		this.wifiNetworkSection = (RelativeLayout) findViewById(R.id.wifiNetworkSection);
		this.upgradeFWSection = (RelativeLayout) findViewById(R.id.upgradeFWSection);
		this.newFirmwareTip = (TextView) findViewById(R.id.newFirmwareTip);
		
		this.btnDeleteDevice = (ImageButton) findViewById(R.id.btnDeleteDevice);


		// A Wi-Fi sensor is not flagged isGateway but still takes the else branch, so it gets the
		// UID, password, Wi-Fi and firmware rows.
		if(!isGateway && !isWifiSensor)
		{
			/////////////////////////////////////////////////////////////////////////
			// ** Sensor/Accessory **
			/////////////////////////////////////////////////////////////////////////
			// UID
			this.deviceUID.setVisibility(View.INVISIBLE);
			
			// name
			this.edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
			// Puts the cursor after the existing name.
			this.edittext_name.setSelection(this.edittext_name.getText().length());
			// Every edit recolors the Save label through afterTextChanged.
			this.edittext_name.addTextChangedListener(this);

			// Hide Password / Change Password / WifiNetwork
			passwordSection.setVisibility(View.GONE);
			changePasswordSection.setVisibility(View.GONE);
			wifiNetworkSection.setVisibility(View.GONE);

			// INVISIBLE hides the firmware row but keeps its space in the layout, unlike the GONE
			// rows above.
			this.upgradeFWSection.setVisibility(View.INVISIBLE);
		}
		else
		{
			/////////////////////////////////////////////////////////////////////////
			// ** Gateway **
			/////////////////////////////////////////////////////////////////////////
			// UID
			this.deviceUID.setVisibility(View.VISIBLE);
			this.deviceUID.setText(device != null && device.mstrUid != null ? device.mstrUid : "");
			
			// name
			this.edittext_name.setText(device.mstrName);
			this.edittext_name.setSelection(this.edittext_name.getText().length());
			this.edittext_name.addTextChangedListener(this);
			
			// Show Password
			this.passwordSection.setVisibility(View.VISIBLE);
			DatabaseManager db = new DatabaseManager(this);
			String strDevPWD = "";
			// The password is shown only when the gateway and its UID are known, otherwise the
			// field starts empty.
			if(device != null && device.mstrUid != null)
				strDevPWD = device.mstrPwd;
			this.edittext_password.setText(strDevPWD);
			this.edittext_password.setSelection(this.edittext_password.getText().length());
			this.edittext_password.addTextChangedListener(this);
			
			changePasswordSection.setVisibility(View.VISIBLE);
			// Opens the change-password screen with UID, current password and AID. On return, the
			// REQUEST_CODE_CHANGE_PASSWORD case re-runs init and reloads the password from the
			// database.
			changePasswordSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("dev_uid", device.mstrUid);
					b.putString("dev_password", device.mstrPwd);
					b.putInt("accessoryAID", nAID);
						intent.putExtras(b);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Lighting_Change_Password.class);
					startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			// Show WifiNetwork
			wifiNetworkSection.setVisibility(View.VISIBLE);
			// Opens the Wi-Fi list screen for this UID and class code.
			wifiNetworkSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("dev_uid", strUid);
					b.putShort("dev_classcode", mClassCode);
						intent.putExtras(b);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Device_WifiList.class);
					startActivityForResult(intent, REQUEST_CODE_GET_WIFI_LIST);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			// Shows the new-firmware tip from the gateway's current check. The OTA callback in
			// init and the return from the firmware screen refresh it again.
			newFirmwareTip.setVisibility(device.checkNewFWVersion() ? View.VISIBLE : View.INVISIBLE);
			upgradeFWSection.setVisibility(View.VISIBLE);
			// The firmware screen can answer with result 10001, which makes this page close and
			// pass the UID back.
			upgradeFWSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("dev_uid", strUid);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, FWVersionActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FIRMWARE_VERSION);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
		
		// Asks for confirmation, then runs one of three delete paths: Wi-Fi sensor, ordinary
		// accessory, or whole gateway.
		this.btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog));
				
				TextView tv = new TextView(Activity_Gateway_Sensor_Setting.this);
				// Padding is 10dp left and right and 20dp top and bottom, converted to pixels for
				// the screen density. At density 2.0, 10dp becomes 20 px.
				tv.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics()), 
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics()), 
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics()),  
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Gateway_Sensor_Setting.this.getResources().getDisplayMetrics()));
				// setTextSize(float) takes scaled pixels, so this is 20sp.
				tv.setTextSize(20);
				tv.setText(getString(R.string.listView_Device_MENU_Remove));
				
				builder.setView(tv);
				
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isGateway == false) {
							if (isWifiSensor) {
								// A connected or connecting Wi-Fi sensor is disconnected before
								// its records are removed.
								if (device.mConnStatus == DevConnStatus.DevConnected || device.mConnStatus == DevConnStatus.DevConnecting)
									device.disconnect();
								
								// Both the accessory and the gateway entry under the same UID are
								// dropped from the in-memory lists.
								AllDeviceList.deleAccItem(accessory);
								AllDeviceList.deleGatewayByUID(accessory.getUID());
								
								DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
								// The stored row supplies the database primary key that
								// deleteGroupAccessory takes, cast to int.
								Accessory dbacc = db.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
								db.deleteGroupAccessory((int)dbacc.getDatabasePrimaryKey());
								// Runs after the group membership is removed, so groups left
								// without members can be cleared.
								db.deleteNoUsedGroup();
								
								
								// The final true marks the Wi-Fi sensor delete. The ordinary
								// accessory path below passes false.
								db.deleteAccessoryByUIDAID(dbacc.getUID(), dbacc.getAID(), true); // wifi Sensor
							}
							else {
								// Sends the gateway a delete for one accessory: a count of 1 and
								// an array holding its AID. The local list and database rows are
								// removed right after, without waiting for a reply.
								device.cmd20DeleteAccessoryItems(1, new int[] { accessory.getAID() });
								
								AllDeviceList.deleAccItem(accessory);
								DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
								Accessory dbacc = db.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
								db.deleteGroupAccessory((int)dbacc.getDatabasePrimaryKey());
								db.deleteNoUsedGroup();
								db.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
							}
							
							//只在关闭当前页面的时候回设置成true
							Intent intent = new Intent();
							// The caller gets RESULT_OK with "delete" = true, so it can tell the
							// device was removed.
							Bundle b = new Bundle();
							b.putBoolean("delete", true);
							intent.putExtras(b);
							setResult(Activity.RESULT_OK, intent);

							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						else {
							// Shows a 30-second progress dialog while the gateway delete runs off
							// the main thread.
							mProgressDialog = IOTCProgressDialog.show(Activity_Gateway_Sensor_Setting.this, null, 
									getString(R.string.activity_add_device_progress_loading), false, false, 30*1000);
							
							// Database and network work run on this thread. The final UI changes
							// are posted back with runOnUiThread.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
									db.removeDeviceByUID(device.mstrUid);
									
						            ThreadTPNS thread = new ThreadTPNS(Activity_Gateway_Sensor_Setting.this, device.mstrUid, 1, 2);
						            // Runs on its own thread, and the accessory cleanup below does
						            // not wait for it.
						            thread.start();
									
									// For each accessory stored under the gateway UID, its group
									// membership is removed when the row exists and it is dropped
									// from memory. All of the UID's accessory rows are then
									// deleted in one call.
									List<Accessory> list = db.getAccessoriesByUID(device.mstrUid);
									for (Accessory acc : list) {
										Accessory _acc = db.getAccessoryByUIDAID(acc.getUID(), acc.getAID());
										if(_acc != null)
											db.deleteGroupAccessory((int)_acc.getDatabasePrimaryKey());
										
										AllDeviceList.deleAccItem(device.mstrUid, acc.getAID());
									}
									db.deleteAccessoryByUID(device.mstrUid);
									
									// Delete has not adopted group
									db.deleteNoUsedGroup();
									
									// The gateway itself leaves the in-memory list only after all
									// its accessories have.
									AllDeviceList.deleGatewayByUID(device.mstrUid);
									
					        		// The listener's response may arrive off the main thread, so
					        		// the dialog work is posted with runOnUiThread.
					        		new deviceDelTask(Activity_Gateway_Sensor_Setting.this, device.mstrUid, new VSaaSTaskListener() {
				        				@Override
				        				public void onResponse(String uid, final int result, final String error) {
											runOnUiThread(new Runnable() {
			
												@Override
												public void run() {
													if(mProgressDialog!=null){
														mProgressDialog.dismiss();
														mProgressDialog = null;
													}
													
													// Shows the task's error text and result code, with
													// an OK button.
													Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(Activity_Gateway_Sensor_Setting.this,
														error,
														getResources().getString(R.string.ok), result);
													
													// The listener is registered on the dialog class
													// before show(). Its click sets the "delete" result
													// and closes the page, whatever the task's result
													// was.
													Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
														
														@Override
														public void click(int request) {
															//只在关闭当前页面的时候回设置成true
															Intent intent = new Intent();
															Bundle b = new Bundle();
															b.putBoolean("delete", true);
															intent.putExtras(b);
															setResult(Activity.RESULT_OK, intent);
															 
															finish();
															overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
														}
													});
													
													// Not cancelable, so only the OK button leads on to
													// closing the page.
													dlg.setCancelable(false);
													dlg.show();
												}
											});
				        					
				        				}
				        			}, false).execute();
								}
							}).start();
						}
					}
				});
				
				// A null listener means Cancel only dismisses the dialog.
				builder.setNegativeButton(getString(R.string.cancel), null);
				
				builder.show();
			}
		});
		
		// Sets the initial Save color from the prefilled fields.
		updateRightBtnTextColor();
	}

	/**
	 * Runs on every focus change, including the return from another screen, and reloads the
	 * picture from its stored path. A gateway, or AID 0, reads the device table, and any other
	 * accessory reads the accessory table. Only an existing regular file replaces the icon set in
	 * onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		DatabaseManager db = new DatabaseManager(this);
		String picPathString = null;
		if(isGateway || nAID == 0)
		{
			picPathString = db.getPicPathByDeviceUID(strUid);
		}
		else
		{
			picPathString = db.getAccessoryPicPathByUIDAID(strUid, nAID);
		}
		
	    if(picPathString!=null){
	    	File file = new File(picPathString);
	    	if (file!=null&&file.isFile()&&file.exists()) {
	    		PicturePickerDialog.setPicIntoImageView(devicePicView, file);
			}
	    }
	}
	
	/**
	 * The Save label uses the text color when a required field is empty and white otherwise. For a
	 * Wi-Fi sensor, both name and password count, and for everything else only the name does. For
	 * example, a gateway with an empty password but a name is shown in white.
	 */
	private void updateRightBtnTextColor()
	{
		boolean checkEmptyPass = false;
		boolean checkEmptyName = false;
		
		if(isWifiSensor)
		{
			checkEmptyPass = edittext_password.length()==0;
			checkEmptyName = edittext_name.length()==0;
		}
		else
		{
			checkEmptyName = edittext_name.length()==0;
		}
		
		if(checkEmptyPass || checkEmptyName){
			txtActionBarRight.setTextColor(getResources().getColor(R.color.text));
		}else{
			txtActionBarRight.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Replaces the action bar with the custom title bar. The left button is hidden but still wired
	 * to onClick, and the right text button becomes Save.
	 */
	private void initActionBar(){
		//Show Title Bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.navigationbar));
		getActionBar().setCustomView(R.layout.view_titlebar);
		
		TextView tv_bar_title = (TextView)findViewById(R.id.bar_text);
		tv_bar_title.setText(getText(R.string.activity_gateway_sensor_setting_title));

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText(getString(R.string.activity_gateway_sensor_setting_save));
		txtActionBarRight.setOnClickListener(this);
		
	}

	/**
	 * Does nothing further when no gateway is known for strUid. The accessory is looked up with
	 * nAID, which is 0 for a gateway. It also runs again after the change-password screen returns,
	 * re-registering the delegate and repeating the query and the firmware check.
	 */
	private void init(){
		
		device = AllDeviceList.getGatewayByUID(strUid);

		if(device!=null) { 
			// Registers this page so the gateway's sensor callbacks, such as
			// receive_27_28_Only_N_DataInfo, reach it.
			device.delegate_Gateway_Sensor = this;
			accessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
			// The accessory is given the gateway's control handle only when the gateway has one.
			if(device.mIotcHACtrl != null)
				accessory.setIotcHACtrl(device.mIotcHACtrl);
			
			isWifiSensor = device.musClassCode != ClassCode.TUTKGateway;
			try {
				// Any NoSuchMethodException from the query is only printed, and init continues.
				accessory.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			// The firmware check runs only for a gateway or Wi-Fi sensor. It is given the
			// gateway's class code and a fixed model string, and its response refreshes the
			// new-firmware tip.
			if(this.isGateway || this.isWifiSensor)
			{
				new OTA_CheckVersion(device, new OTA_HttpListener() {
					
					@Override
					public void onLatestFWVersionResp(OTAVersionResp resp) {
						newFirmwareTip.setVisibility(device.checkNewFWVersion() ? View.VISIBLE : View.INVISIBLE);
					}
				}, device.musClassCode, "G10").execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Request code 0 passes its result code on with an intent naming qr_codeActivity and
		// closes this page.
		switch (requestCode) {
		case 0:
			intent = intent.setClass(this, qr_codeActivity.class);
			setResult(resultCode,intent);
			finish();
			break;
		case REQUESTCODE_TAKEPICTURES:
			// On success, shows the taken picture and marks the pick as done. On cancel, the file
			// is deleted only when no earlier pick succeeded.
			if(resultCode == Activity.RESULT_OK){
				if(devicePicFile != null && devicePicFile.exists()){
					PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
				}
		    	getPicFileSuccess = true;
			}
			else{
				if(!getPicFileSuccess && devicePicFile != null){
					devicePicFile.delete();
					devicePicFile = null;
				}
			}
			break;
		case REQUESTCODE_CHOOSEEXISTINGPHOTO:
			if(resultCode == Activity.RESULT_OK && data != null){
		    	Uri selectedImage = data.getData();
		    	try {
					// Copies the chosen gallery file into devicePicFile. An IOException is only
					// printed, and the preview and success flag are still set.
					PicturePickerDialog.copyFileContent(PicturePickerDialog.getFileFromGalley(this, selectedImage), devicePicFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	if(devicePicFile!=null){
		    		PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
		    	}
		    	getPicFileSuccess = true;
			}
			else{
				if(!getPicFileSuccess && devicePicFile != null){
					devicePicFile.delete();
					devicePicFile = null;
				}
			}
			break;
		case REQUEST_CODE_CHANGE_PASSWORD:
		{
			// Re-runs init, then shows the password stored in the database for the gateway UID, or
			// for "" when there is no gateway.
			init();
			DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
			String strDevPWD = db.getDevicePasswordByDeviceUID(device != null && device.mstrUid != null ? device.mstrUid : "");
			
			this.edittext_password.setText(strDevPWD);
			this.edittext_password.setSelection(this.edittext_password.getText().length());
		}
			break;
		case REQUEST_CODE_FIRMWARE_VERSION:
			// Result 10001 from the firmware screen is passed back with the UID under "mstrUid",
			// and the page closes. Any other result only refreshes the firmware tip.
			if(resultCode == 10001)
			{
				Bundle b = new Bundle();
				b.putString("mstrUid", strUid);
				intent.putExtras(b);
				setResult(10001,intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else
			{
				this.newFirmwareTip.setVisibility(device.checkNewFWVersion() ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR) 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
				
			case R.id.bar_right_text_btn:
				boolean isCheckEmptyName = false;
				boolean isCheckEmptyPwd = false;
				
				// isCheckEmptyPwd holds isWifiSensor and gates the Wi-Fi sensor name check below,
				// not a password check.
				if(isGateway)
					isCheckEmptyName = edittext_name.length()==0;
				else
					isCheckEmptyPwd = isWifiSensor;
				
				// 閘道強制檢查 名稱不為空
				if(isCheckEmptyName)
				{
					showAlert(this, getText(R.string.tips_warning),
							getText(R.string.adddev_tips_camera_name),
							getText(R.string.ok));
					break;
				}
				
				// WIFI SENSOR 強制檢查 名稱不為空
				
				if(isCheckEmptyPwd && edittext_name.length() == 0)
				{
					showAlert(this, getText(R.string.tips_warning),
							getText(R.string.tips_camera_name),
							getText(R.string.ok));
					break;
				}

				// 設備強制檢查 密碼不為空 (only a gateway or a Wi-Fi sensor shows the password field)
				if((isGateway || isWifiSensor) && edittext_password.length() == 0){
					showAlert(this, getText(R.string.tips_warning),
							getText(R.string.tips_pwd_len),
							getText(R.string.ok));
					break;
				}
				
				// Reuses a progress dialog that is already showing. A new one is cancelable, times
				// out after 30 seconds, and clears the field when cancelled.
				if(this.mProgressDialog == null || !mProgressDialog.isShowing()) {
					mProgressDialog = IOTCProgressDialog.show(this, null, 
								getString(R.string.activity_add_device_progress_loading), false, true, 30*1000);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mProgressDialog = null;
							}
					});
				}

				// A Wi-Fi sensor in error or disconnected is reconnected with a 15-second timeout
				// before the rename.
				if(isWifiSensor && (device.mConnStatus == DevConnStatus.DevConntError || device.mConnStatus == DevConnStatus.DevDisconnected))
				{
					device.connect(15*1000);
				}

				// Registers the delegate again and refreshes the accessory's control handle, so
				// the reply to the rename reaches this page.
				device.delegate_Gateway_Sensor = this;
				accessory.setIotcHACtrl(device.mIotcHACtrl);

				
				// Marks a pending save. The page is closed and the data stored only when
				// receive_27_28_Only_N_DataInfo receives a matching reply.
				isThisPage = true;
				strName = edittext_name.getText().toString();
				// Update Sensor & UI
				accessory.setAccessoryName(strName);
				// A gateway or Wi-Fi sensor also keeps the new name on the gateway object, which
				// the reply handler reads back.
				if(isGateway || isWifiSensor)
					device.mstrName = strName;

			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from device callbacks. The single button only
	 * dismisses the dialog.
	 */
	public void showAlert(final Context context, final CharSequence title, final CharSequence message, final CharSequence btnTitle) {
		runOnUiThread(new Runnable() {
			@Override
            public void run() {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
				dlgBuilder
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(title).setMessage(message)
						.setPositiveButton(btnTitle,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
            }
		});
	}	

	//上传设备图片文件
	private void uploadDevicePicFile(){
		// Builds 640x640 and 100x100 JPEGs at quality 100, center-cropped by extractThumbnail, and
		// uploads both in the background. Each finished upload posts PICUPLOAD_COMPLETE to
		// addDeviceHandler. With no picture, JUMP_TO_SUCCESS is posted, so the page just quits.
		if(this.devicePicFile != null){
			try {
				Bitmap src = BitmapFactory.decodeFile(devicePicFile.getAbsolutePath());
				
				Bitmap bm = ThumbnailUtils.extractThumbnail(src, 640, 640);
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		        fileMedium = new ParseFile( "file", stream.toByteArray());
		        stream.close();
		        
		        bm = ThumbnailUtils.extractThumbnail(src, 100, 100);
		        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
		        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
		        fileSmall = new ParseFile( "file", stream2.toByteArray());
		        stream2.close();
		        
		        fileMedium.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						uploadPicMediumSuccess = true;
						addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
					}
				});
		        
		        fileSmall.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						uploadPicSmallSuccess = true;
						addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS).sendToTarget();
		}
	}

	/**
	 * Query, connection and data callbacks are only logged on this page.
	 */
	@Override
	public void queryDeviceTimeOut() {
		Glog.D(TAG, "Ignore - queryDeviceTimeOut!!!");
		
	}

	@Override
	public void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode) {
		Glog.D(TAG, "Ignore - queryDeviceCompleted!!!");
	}

	@Override
	public void queryDeviceFailed(final int nErrorCodeMain, final int nErrCodeSub) {
		Glog.D(TAG, "Ignore - queryDeviceFailed!!!");
	}

	@Override
	public void queryDevicePasswordCompleted(String strPassword, short pPassResponse) {
		Glog.D(TAG, "Ignore - queryDevicePasswordCompleted!!!");
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted( final ArrayList<CMD_11_WifiInfo> c11WiFiList, final int c15WiFiResponse) {
		
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.D(TAG, "Ignore - connectionStatusChanged!!!");
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");

	}

	@Override
	public void didCompleteWriteData(final int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");

	}
	
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}
	

	@Override
	public void didChangeAvChannelStatus(int channelIdx,
			int nChannelStatus, Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didChangeAvChannelStatus!!!");
	}

	@Override
	public void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType, byte[] data,
			Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didReceiveIOCtrlWithType!!!");
	}

	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> accessoryTypeList) {
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessoryList, boolean isLastCMD) {
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessoryList) {
		
	}

	/**
	 * Merges reply data into the global accessory list when present. For this gateway's UID, it
	 * reloads the accessory, takes the name from the gateway (gateway or Wi-Fi sensor) or from the
	 * accessory, and shows it. When a Save is pending and the reply holds data, it also stores the
	 * changes and closes the page.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _27_28Data, boolean isLastCMD) {
		if(_27_28Data!=null)
			AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _27_28Data );
		
		// Replies for other gateways only update the global list.
		if(device.mstrUid.equals(uid))
		{
			//## 更新 accessory 改名後 ############
			accessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
			if(isGateway || isWifiSensor)
				strName = device.mstrName;
			else
				strName = accessory != null && accessory.getName() != null ? accessory.getName() : "";

			// The name box is updated on the UI thread because this callback comes from the
			// gateway.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					edittext_name.setText(strName);
					edittext_name.setSelection(edittext_name.getText().length());
				}
			});
			//##################################
			
			if(amount>0 && _27_28Data != null && isThisPage == true)
			{
				// Cleared before storing, so a second reply does not repeat the save.
				isThisPage = false;
				
				DatabaseManager db = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
				if(isGateway || isWifiSensor)
				{
					// The stored and uploaded password is trimmed, and it is also copied onto the
					// gateway object.
					String strPassword = edittext_password.getText().toString().trim();
					db.updateSmartHomeDeviceNameByUID(device.mstrUid, strName);
					device.mstrPwd = strPassword;
					db.updateDevicePasswordByDeviceUId(device.mstrUid, strPassword);
					
					// Sends account email and password, UID, the type ID derived from the class
					// code, name and password to the cloud update task.
					new deviceUpdateTask().execute(CloudAccountInfo.getEmail(this), CloudAccountInfo.getPassword(this), strUid, 
							String.valueOf(AllDeviceList.classCodeToType(device.musClassCode).getTypeID()), strName, strPassword);
				}
				
				if(devicePicFile!=null){
					// The accessory table gets the path under AID 0 for a gateway. A gateway, or
					// AID 0, also gets the path in the device table.
					db.updateAccessoryPicPathByUIDAID(strUid, isGateway ? 0 : nAID, devicePicFile.getAbsolutePath());
					if(isGateway || nAID == 0)
						db.updatePicPathByUID(strUid, devicePicFile.getAbsolutePath());
				}

				quit();
			}
		}
	}


	@Override
	public void receive_30_Device_Report(
			ArrayList<AccessoryDataInfo> accessoryReportDataList) {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] deviceAid) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	/**
	 * Only the first entry's status is checked, and status 1 shows the report dialog. Command 33
	 * below is handled the same way.
	 */
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,	ArrayList<AccessoryDevicePushDataInfo> nPushDataList) {
		if(nPushDataList.get(0).status == 1)
			showDialogDevicePushToClient(this, 
					getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
	}
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,	ArrayList<AccessoryDevicePushDataInfo> nPushDataList)  {
		if(nPushDataList.get(0).status == 1)
			showDialogDevicePushToClient(this, 
					getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
	}
	
	
	// TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit of the name or password recolors the Save label.
		updateRightBtnTextColor();
	}
}
