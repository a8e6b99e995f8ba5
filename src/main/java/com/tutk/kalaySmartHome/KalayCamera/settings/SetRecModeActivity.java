/*
 * Lets the user pick a recording mode from the recording_mode string array, with the index from
 * the "mode" extra checked. onCreate finds the camera by matching both UID and UUID in the shared
 * camera list. A tap on a different row sends the row position to that camera as the new mode; any
 * tap then returns the position as the result and closes the screen at once.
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
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.R;
import com.tutk.smarthome.device.HomeAutomationCamera;

public class SetRecModeActivity extends Activity{
	private int mSelect;
	private String[] mRecModeLst;
	private ListView list;
	private MyCamera mCamera;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(R.layout.titlebar); 
		
		TextView tv= (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.txtRecordSetting));
		
		setContentView(R.layout.time_zone_settings);
		
		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		// mSelect is a row index; a missing extra checks the first row, and the same index space
		// is what gets sent to the camera.
		mSelect = getIntent().getIntExtra("mode", 0);
		
		mRecModeLst = getResources().getStringArray(R.array.recording_mode);
		
		// Both UID and UUID must match, ignoring case; if no camera matches, mCamera stays null
		// and taps only return a result.
		for(HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList){
			if(devUID.equalsIgnoreCase(camera.getCamera().getUID()) && devUUID.equalsIgnoreCase(camera.getCamera().getUUID())){
				mCamera  = camera.getCamera();
				break;
			}
		}
		
		// The tap handler below compares positions with mSelect, so the row order in
		// recording_mode is the mode numbering sent to the camera.
		list = (ListView) findViewById(R.id.lvTimeZone);
		NicnameAdapter adapter = new NicnameAdapter(SetRecModeActivity.this);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// only send the record mode to the camera when it changed
				if(position!=mSelect && mCamera!=null){
					// The request carries 0 as its first argument and the tapped position as the
					// mode.
					mCamera.sendIOCtrl(0,
							784,
							AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, position));
				}
				
				// The result is returned whether or not a request was sent, for example when the
				// camera was not found.
				Intent intent = new Intent();
		    	intent.putExtra("mode", position);
				SetRecModeActivity.this.setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch(keyCode) {
		// Back closes without setting a result, so the caller keeps its previous mode.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;

		default:
		    ret = super.onKeyDown(keyCode, event);
		    break;
		}
		
		return ret;
		
	}
	
	/**
	 * Adapter showing one row per recording mode string, checked when its position equals mSelect.
	 */
	public class NicnameAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
	    	
	    public NicnameAdapter(Context context) {
	    		
	    	mInflater = LayoutInflater.from(context);
		}
	    
		@Override
		public int getCount() {
			return mRecModeLst.length;
		}

		@Override
		public Object getItem(int position) {
			return mRecModeLst[position];
		}

		@Override
		public long getItemId(int position) {
			
			// The click handler works from the position, so row ids are not needed.
			return -1;
		}
		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			  public TextView Nickname;
			  public ImageView imgCheck;
			  public ImageView split;
		   }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	    	if (convertView == null) {
	    			
	    		convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
					
			    holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				holder.split = (ImageView)convertView.findViewById(R.id.split);
				convertView.setTag(holder);
			}
	    	else {
                holder = (ViewHolder) convertView.getTag();
	        }
	    	
	       
	    	if(holder!=null){
	    		holder.Nickname.setText(mRecModeLst[position]);
	    		// Rows are recycled, so the check mark is hidden explicitly on unselected rows.
	    		if(position == mSelect){
	    			holder.imgCheck.setVisibility(View.VISIBLE);
	    		}else{
	    			holder.imgCheck.setVisibility(View.GONE);
	    		}
				// Only the last row's divider runs full width; the others are indented by
				// split_margin, and both branches reset the margins for recycled rows.
				if (position == getCount() - 1) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					holder.split.setLayoutParams(lp);
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
					lp.setMargins((int) getResources().getDimension(R.dimen.split_margin), 0, 0, 0);
					holder.split.setLayoutParams(lp);

				}

	    		
	    		
	    	}

			return convertView;
		}
		
	}

}
