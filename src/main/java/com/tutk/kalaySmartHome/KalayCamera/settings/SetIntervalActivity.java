/*
 * Lets the user pick a notification interval for one device from the event_interval string array,
 * starting with the row index passed in the "interval" extra checked. Each tap stores the row
 * index in the "Interval" preferences under the device UID, starts a ThreadTPNS for that UID, sets
 * the new index as the activity result and redraws the check mark. The screen stays open after a
 * tap; Back closes it with the slide-out transition.
 */
package com.tutk.kalaySmartHome.KalayCamera.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.tutk.smarthome.R;

import general.ThreadTPNS;

public class SetIntervalActivity extends Activity{
	private int mSelect;
	private String[] mIntervalLst;
	private ListView list;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(R.layout.titlebar); 
		
		TextView tv= (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.txtNotiInterval));
		
		setContentView(R.layout.time_zone_settings);
		
		final String devUID = getIntent().getStringExtra("dev_uid");
		// mSelect is a row index into mIntervalLst, not a time value; a missing extra checks the
		// first row.
		mSelect = getIntent().getIntExtra("interval", 0);
		
		mIntervalLst = getResources().getStringArray(R.array.event_interval);
		
		TextView tvTitle =  (TextView)findViewById(R.id.title);
		tvTitle.setText(R.string.txtNotiInterval);
		
		
		list = (ListView) findViewById(R.id.lvTimeZone);
		final NicknameAdapter adapter = new NicknameAdapter(SetIntervalActivity.this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelect = position;
				// commit writes synchronously, and keying by UID keeps a separate choice for each
				// device; the index, not the row text, is what is stored.
				SharedPreferences settings = SetIntervalActivity.this.getSharedPreferences("Interval", Context.MODE_PRIVATE);
				settings.edit().putInt(devUID, position).commit();
				
				ThreadTPNS threadTPNS;
				// A new thread is started on every tap, including taps on the row that is already
				// checked.
				threadTPNS = new ThreadTPNS(SetIntervalActivity.this,devUID, 2, 2); 
		    	threadTPNS.start();
		    	
		    	Intent intent = new Intent();
		    	intent.putExtra("interval", position);
				// The result is set without finishing, so the caller gets the last tapped index
				// when Back closes the screen.
				SetIntervalActivity.this.setResult(RESULT_OK, intent);
				
				// Redraws so the check mark follows the new mSelect.
				adapter.notifyDataSetChanged();
			}
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Any result set by an earlier tap stays in place when finishing here.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;

		default:
		    ret = super.onKeyDown(keyCode, event);
		    break;
		}
		
		return ret;
		
	}
	
	private class ViewHolder {
		  public TextView Nickname;
		  public ImageView imgCheck;
		  public ImageView split;
	   }
	
	/**
	 * Adapter showing one row per interval string, checked when its position equals mSelect.
	 */
	public class NicknameAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
	    	
	    public NicknameAdapter(Context context) {
	    		
	    	mInflater = LayoutInflater.from(context);
		}
	    
		@Override
		public int getCount() {
			return mIntervalLst.length;
		}

		@Override
		public Object getItem(int position) {
			return mIntervalLst[position];
		}

		@Override
		public long getItemId(int position) {
			
			// The click handler uses the position, so row ids are not needed.
			return -1;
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
	    		holder.Nickname.setText(mIntervalLst[position]);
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
