/*
 * Shows a four-step motion sensitivity picker for one camera and sends the chosen level to it.
 * onCreate buckets the incoming "sens" extra into a row index held in mSelect, finds the camera in
 * the shared device list, and fills the list from a string array resource. A click that changes
 * the selection turns the row back into a value, sends it to the camera, moves the check mark and
 * records the value as the activity result, so the caller sees the last pick when the screen
 * closes.
 */
package com.tutk.kalaySmartHome.KalayCamera.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.R;
import com.tutk.smarthome.device.HomeAutomationCamera;

public class SetSensitivityActivity extends Activity 
{
	private static final String TAG = "SetSensitivityActivity";
	
	/**
	 * Row indexes, in the same order as the string array entries; the click handler maps them to
	 * 25, 50, 75 and 100.
	 */
	private static final int SENS_LOW = 0;
	private static final int SENS_MEDIUM = 1;
	private static final int SENS_HIGH = 2;
	private static final int SENS_MAX = 3;
	
	private MyCamera mCamera;
	private ListView list;
	private String[] mSensLst;
	
	/**
	 * Index of the checked row; the adapter reads it on every redraw.
	 */
	private int mSelect;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The title bar layout is put into the action bar here, so bar_text can be found before
        // the content view is set.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView tv_title = (TextView)findViewById(R.id.bar_text);
        tv_title.setText(getText(R.string.txtSens));
        
        setContentView(R.layout.time_zone_settings);
        
        String devUUID = getIntent().getStringExtra("dev_uuid");
        String devUID = getIntent().getStringExtra("dev_uid");
        int sens = getIntent().getIntExtra("sens", 0);
        // Up to 35 is low, 36 to 65 medium, 66 to 95 high and above 95 max; for example 50 selects
        // medium and 80 selects high, and a missing extra defaults to 0, which is low.
        if(sens <= 35) {
        	mSelect = SENS_LOW;
        } else if(sens > 35 && sens <= 65) {
        	mSelect = SENS_MEDIUM;
        } else if(sens > 65 && sens <= 95) {
        	mSelect = SENS_HIGH;
        } else if(sens > 95) {
        	mSelect = SENS_MAX;
        }
        
        // Both identifiers must match, ignoring case; if no camera matches, mCamera stays null and
        // clicks only update the list and the result.
        for(HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
        	if(devUUID.equalsIgnoreCase(camera.getCamera().getUUID()) && 
        			devUID.equalsIgnoreCase(camera.getCamera().getUID())) {
        		mCamera = camera.getCamera();
        		break;
        	}
        }   
        
        mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);
        final TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(R.string.txtSens);
        
        list = (ListView)findViewById(R.id.lvTimeZone);
        final NicknameAdapter adapter = new NicknameAdapter(this);
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the row already checked sends nothing and sets no result.
				if(mSelect != position) {
					mSelect = position;
					
					int sens;
					// Each level is sent inside its own bucket, so reopening with the returned
					// value checks the same row again; any row past the fourth sends 0.
					switch(position) {
					case SENS_LOW:
						sens = 25;
						break;
					case SENS_MEDIUM:
						sens = 50;
						break;
					case SENS_HIGH:
						sens = 75;
						break;
					case SENS_MAX:
						sens = 100;
						break;
					default:
						sens = 0;
						break;
					}
					Glog.D(TAG, "Set Sensitivity: " + sens);
					if(mCamera != null) {
						// 804: set motion detect request
						mCamera.sendIOCtrl(0,
	                               804,
	                               AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, sens));
					}
					
					adapter.notifyDataSetChanged();
					
					// Set on every change, so only the last choice reaches the caller; if nothing
					// changes, the activity ends with the default canceled result.
					Intent intent = new Intent();
		        	intent.putExtra("sens", sens);
		        	setResult(RESULT_OK, intent);
				}
			}
		});        
    }

	/**
	 * Supplies one row per label in mSensLst and shows the check mark only on the row equal to
	 * mSelect.
	 */
	public class NicknameAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;

		public NicknameAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSensLst.length;
		}

		@Override
		public Object getItem(int position) {
			return mSensLst[position];
		}

		@Override
		public long getItemId(int postion) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and then reused; the holder kept in the tag saves the view
			// lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi,
						null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				holder.split = (ImageView) convertView.findViewById(R.id.split);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.Nickname.setText((String)getItem(position));
				if(position == mSelect)
					holder.imgCheck.setVisibility(View.VISIBLE);
				else
					holder.imgCheck.setVisibility(View.GONE);
				
				// The last row's divider runs full width, while the others are indented by
				// split_margin.
				if (position == getCount() - 1) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split
							.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					holder.split.setLayoutParams(lp);
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split
							.getLayoutParams();
					int leftspace = (int) getResources().getDimension(
							R.dimen.split_margin);
					lp.setMargins(leftspace, 0, 0, 0);
					holder.split.setLayoutParams(lp);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView Nickname;
			public ImageView imgCheck;
			public ImageView split;
		}

	}


	/**
	 * Back finishes the screen with a slide-right animation and returns false; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;

    }
}
