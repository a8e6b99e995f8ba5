/*
 * Runs the screen that pairs a new sensor with a gateway. onCreate reads the intent extras to pick
 * the UID and class code, then either finds the gateway in AllDeviceList or builds a new device
 * through SmartDevFactory, and registers itself as the gateway's sensor delegate. Tapping the
 * pairing image starts a looping animation, sends cmdAddAccessoryItems and schedules a 25-second
 * timeout on handlerUI. receiveAccessoryAll stores new accessories on a worker thread and calls
 * back(true). The shared flags pairing and addSensorComplete are read by the animation callback,
 * the timeout handler and the accessory callback to decide when to loop, reset or close.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.GiSherlockActivity;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.device.SmartDevFactory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Device-level callbacks come through IRegisterSmartDevListener, because this activity is passed
 * to SmartDevFactory. Sensor callbacks come through IRegisterGatewaySensorListener, because it is
 * stored in delegate_Gateway_Sensor.
 */
public class Activity_Add_Sensor_Pairing extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, Serializable, IRegisterGatewaySensorListener {
	private final static String TAG = "Activity_Add_Sensor_Pairing";
	private RelativeLayout mBottom_bar = null;
	private TextView mTxtLater = null;
	private ImageView view_device_abocom_outlet_0_imageView = null;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	
	private String strUid = null;
	
	private ClassCode classcode = ClassCode.UNKNOWN;
	
	private TUTK_Gateway mGateway;
	
	private SmartDevBase mSmartDevBase = null;
	/**
	 * True from a pairing tap until the timeout or a stored accessory. It gates
	 * receiveAccessoryAll and keeps the animation looping.
	 */
	private boolean pairing = false;
	/**
	 * Values of the "AddDevice" extra. The find-device flow hides the bottom bar and the
	 * add-new-gateway flow shows it.
	 */
	public static final int FLOW_TYPE_FIND_DEVICE = 0;
	public static final int FLOW_TYPE_ADD_NEW_GATEWAY = 1;
	/**
	 * Set only by back(true). The animation's finish callback reads it to close the page with
	 * enterGatewaySensorListPage true.
	 */
	private boolean addSensorComplete = false;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup action bar
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.navigationbar));
		
		// inflate custom title view
		actionBar.setCustomView(R.layout.view_titlebar);
		
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_gateway));

		setContentView(R.layout.activity_add_sensor_pairing);
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		
		mBottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
		mTxtLater = (TextView) findViewById(R.id.txt_Later);
		mTxtLater.setOnClickListener(this);
		
		Glog.E("Live", "onCreate:" + TAG);
		
		findView();
		Bundle bundle = getIntent().getExtras();
		int nFlowType = FLOW_TYPE_FIND_DEVICE;
		// Bundle.getInt returns 0 when "AddDevice" is absent, so a missing key selects
		// FLOW_TYPE_FIND_DEVICE.
		nFlowType = bundle.getInt("AddDevice");
		switch (nFlowType) {
			case FLOW_TYPE_FIND_DEVICE:
			strUid = bundle.getString("dev_uid");
			classcode = ClassCode.map(bundle.getShort("dev_classcode"));
			mBottom_bar.setVisibility(View.GONE);
			break;
			
			case FLOW_TYPE_ADD_NEW_GATEWAY:
			strUid = bundle.getString("dev_uid");
			classcode = ClassCode.map(bundle.getShort("dev_classcode"));
			mBottom_bar.setVisibility(View.VISIBLE);
			break;
			
			// Any other flow value reads the UID and class code under different keys and leaves
			// the bottom bar as the layout defines it.
			default:
			strUid = bundle.getString("UID");
			classcode = ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE"));
			break;
		}
		
		// Each of the first three ints is narrowed to a char, so {1, 2, 3} becomes chars with
		// codes 1, 2 and 3.
		if (bundle.containsKey("DEVICEVERSION")) {
			int[] ver = bundle.getIntArray("DEVICEVERSION");
			devVer = new char[3];
			devVer[0] = (char) ver[0];
			devVer[1] = (char) ver[1];
			devVer[2] = (char) ver[2];
		}
		
		if (strUid != null) {
			mGateway = AllDeviceList.getGatewayByUID(strUid);
		}
		
		// With no known gateway for the UID, a new device is built from the password, product name
		// and name extras at location 0, with this activity as its listener.
		if (mGateway == null) {
			String strPwd = bundle.getString("dev_pwd");
			String strProdName = bundle.getString("dev_prodName");
			String strName = bundle.getString("dev_Name");
			int nSmartLoc = 0;
			
			mSmartDevBase = null;
			mSmartDevBase = SmartDevFactory.onStart_NewSmartDev(this, strUid, classcode, strPwd, strProdName, strName, nSmartLoc, this);
			
			// Non-camera results are cast to TUTK_Gateway, so a factory result of another type
			// would throw ClassCastException here.
			if (classcode != ClassCode.IP_Camera) {
				if (mSmartDevBase != null) {
					mGateway = (TUTK_Gateway) mSmartDevBase;
					mGateway.delegate_Gateway_Sensor = this;
				}
			}
			
		} else {
			mGateway.delegate_Gateway_Sensor = this;
		}
		
		// The version reaches the gateway's control object only when both the extra and a gateway
		// exist.
		if (devVer != null && mGateway != null) {
			mGateway.mIotcHACtrl.devVer = devVer;
		}
	}
	
	/**
	 * Stays null unless the intent carried DEVICEVERSION.
	 */
	private char[] devVer;
	
	private void findView() {
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.btn_pairing_n);
		
		view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending pairing timeout so its handler never touches a destroyed activity.
		if (handlerUI != null) {
			handlerUI.removeMessages(MSG_WHAT_PAIRING_TIMEOUT);
		}
		
		// The delegate is cleared only while it still points here, so a delegate set by another
		// listener is left in place.
		if (mGateway != null && mGateway.delegate_Gateway_Sensor == this) {
			mGateway.delegate_Gateway_Sensor = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * The PAIRE_RESULT_* values are matched against paringStatus in receiveAccessoryAll.
	 * TIMEOUT_PAIRING is in milliseconds, so 25 seconds.
	 */
	private static final int MSG_WHAT_PAIRING_TIMEOUT = 1;
	private static final int PAIRE_RESULT_SUCCESS = 1;
	private static final int PAIRE_RESULT_FAIL = 2;
	private static final int PAIRE_RESULT_REPEAT = 3;
	private static final int PAIRE_RESULT_FULL = 4;
	private static final int PAIRE_RESULT_TIMEOUT = 5;
	private static final int PAIRE_RESULT_SYSTEM_BUSY = 6;
	private static final int TIMEOUT_PAIRING = 25000;
	/**
	 * Null until the first pairing tap. The timeout handler uses that to tell whether pairing was
	 * ever started.
	 */
	private CustomAnimationDrawable cad = null;
	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.view_device_abocom_outlet_0_imageView:
				// Only the TUTKGateway class code starts pairing; taps for other codes do nothing.
				switch (classcode) {
					case TUTKGateway:
					if (mGateway != null) {
						// Taps while pairing is already running are ignored, so only one command
						// and one timeout are pending.
						if (pairing == false) {
							view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.kalay_ani_light_pairing);
							// Copies the pairing animation frames. onAnimationFinish runs after
							// each full pass and either closes the page or restarts the pass.
							cad = new CustomAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.kalay_ani_light_pairing)) {
								@Override
								void onAnimationFinish() {
									if (addSensorComplete) {
										stop();
										Intent intent = new Intent();
										intent.putExtra("enterGatewaySensorListPage", true);
										setResult(RESULT_OK, intent);
										finish();
										overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										
									} else {
										// Keep looping the animation while pairing is in progress
										if (pairing) {
											stop();
											start();
										}
									}
								}
							};
							view_device_abocom_outlet_0_imageView.setBackgroundDrawable(cad);
							// The flags are set before cad.start(), so the first finish callback
							// already sees pairing true and loops.
							addSensorComplete = false;
							pairing = true;
							cad.start();
							mGateway.cmdAddAccessoryItems();
							handlerUI.sendEmptyMessageDelayed(MSG_WHAT_PAIRING_TIMEOUT, TIMEOUT_PAIRING);
						}
					}
					break;
					
					default:
					break;
				}
				break;
				
				default:
				break;
			}
		}
	};
	protected Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case MSG_WHAT_PAIRING_TIMEOUT:
				// Resets both flags so the next finish callback neither loops nor closes. It then
				// shows the first frame and the idle image again.
				if (cad != null) {
					Toast.makeText(Activity_Add_Sensor_Pairing.this, R.string.add_sensor_pairing_timeout, Toast.LENGTH_SHORT).show();
					
					pairing = false;
					addSensorComplete = false;
					cad.stop();
					cad.selectDrawable(0);
					view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.btn_pairing_n);
				}
				break;
			}
		}
	};
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back(final boolean enterSensorPage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mSmartDevBase != null) {
					mSmartDevBase.disconnect();
					mSmartDevBase = null;
				}
			}
		}).start();
		if (enterSensorPage == false) {
			Intent intent = new Intent();
			intent.putExtra("enterGatewaySensorListPage", enterSensorPage);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
		} else {
			pairing = false;
			addSensorComplete = true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (0 == event.getRepeatCount())) {
			back(false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onClick(View clickView) {
		Intent intent = new Intent();
		switch (clickView.getId()) {
			case R.id.bar_left_btn:
			back(false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
			// back(false) calls setResult again, so the returned intent carries
			// enterGatewaySensorListPage false.
			case R.id.txt_Later:
			setResult(RESULT_OK, intent);
			
			back(false);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * AnimationDrawable has no end callback, so start posts a delayed runnable for the summed
	 * frame durations. For example, three frames of 100 ms each call onAnimationFinish after 300
	 * ms. stop is not overridden and does not cancel that runnable, so onAnimationFinish still
	 * runs after a stop and must check the flags.
	 */
	public abstract class CustomAnimationDrawable extends AnimationDrawable {
		Handler mAnimationHandler;
		
		/**
		 * Copies the frames of the given animation into this drawable.
		 */
		public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
			/* Copy every frame with its duration */
			for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
				addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
			}
		}
		
		@Override
		public void start() {
			super.start();
			mAnimationHandler = new Handler();
			mAnimationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onAnimationFinish();
				}
			}, getTotalDuration_2());
		}
		
		/**
		 * Sums every frame's duration. With no frames it returns 0, and the callback is posted
		 * with no delay.
		 */
		public int getTotalDuration_2() {
			int iDuration = 0;
			for (int i = 0; i < this.getNumberOfFrames(); i++) {
				iDuration += this.getDuration(i);
			}
			return iDuration;
		}
		
		abstract void onAnimationFinish();
	}
	
	/**
	 * These listener callbacks are only logged; pairing does not depend on them.
	 */
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}
	
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.E(TAG, "didCompleteReadData");
	}
	
	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.E(TAG, "didCompleteWriteData");
	}
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E(TAG, "connectionStatusChanged");
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
	}
	
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
	}
	
	@Override
	public void receive_29_DevVer(String uid) {
	}
	
	@Override
	public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
	}
	
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first entry's status is checked; status 1 shows the report dialog.
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}
	
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}
	
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {
		// Results that arrive while no pairing is running are ignored.
		if (pairing) {
			switch (paringStatus) {
				case PAIRE_RESULT_SUCCESS:
				// Database and list work runs off the UI thread, so the toast goes through
				// runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						DatabaseManager manager = new DatabaseManager(Activity_Add_Sensor_Pairing.this);
						if ((accessorys != null) && (mGateway != null)) {
							// Stays true if every reported accessory was already stored
							boolean resend = true;
							for (int j = 0; j < accessorys.length; j++) {
								
								// contains relies on Accessory's equals, so an accessory already
								// listed is not added to either list twice.
								if (AllDeviceList.mAccessoryList.contains(accessorys[j]) == false) {
									AllDeviceList.mAccessoryList.add(accessorys[j]);
									mGateway.pAccessory.add(accessorys[j]);
								}
								
								if (manager.haveAccessory(accessorys[j].getUID(), accessorys[j].getAID(), accessorys[j].getType()) == false) {
									manager.addAccessory(accessorys[j].getUID(), accessorys[j].getAID(), accessorys[j].getType(), null);
									
									resend = false;
								}
							}
							if (resend) {
								mGateway.cmdAddAccessoryItems();
								
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Activity_Add_Sensor_Pairing.this, R.string.add_sensor_pairing_add_success, Toast.LENGTH_SHORT).show();
									}
								});
								
								// Called from this worker thread, it only flips the flags. The
								// page closes on the animation's next finish callback.
								back(true);
							}
							
						} else {
							// A success report without accessories just requests the items again.
							if (mGateway != null) {
								mGateway.cmdAddAccessoryItems();
							}
						}
					}
				}.start();
				
				break;
				
				// Failure statuses only show a toast. pairing stays true, so the animation keeps
				// looping until the timeout.
				case PAIRE_RESULT_FAIL:
				Toast.makeText(this, R.string.add_sensor_pairing_paired_fail, Toast.LENGTH_SHORT).show();
				break;
				
				case PAIRE_RESULT_REPEAT:
				Toast.makeText(this, R.string.add_sensor_pairing_repeat_paired, Toast.LENGTH_SHORT).show();
				break;
				
				case PAIRE_RESULT_FULL:
				Toast.makeText(this, R.string.add_sensor_pairing_full, Toast.LENGTH_SHORT).show();
				break;
				
				case PAIRE_RESULT_TIMEOUT:
				Toast.makeText(this, R.string.add_sensor_pairing_timeout, Toast.LENGTH_SHORT).show();
				break;
				
				case PAIRE_RESULT_SYSTEM_BUSY:
				Toast.makeText(this, R.string.add_sensor_pairing_system_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}
	
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}
}
