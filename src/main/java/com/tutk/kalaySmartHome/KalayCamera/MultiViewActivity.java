package com.tutk.kalaySmartHome.KalayCamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.qr_codeActivity;

/**
 * The cameras, each with its latest picture, name and connection state. A tap opens its live view,
 * as does a push event for it ("push_event_uid"). Add scans a new camera; once one is added the
 * screen closes, and the home screen, told by addDevClassCode, lists it.
 */
public class MultiViewActivity extends InitCamActivity {

	private static final int REQUEST_LIVE_VIEW = 1;
	private static final int REQUEST_ADD_CAMERA = 2;
	private ArrayAdapter<DeviceInfo> mAdapter;

	/** The text of a camera event type; the list form is the same as the notification's. */
	public static String getEventType(Context context, int eventType, boolean isSearch) {
		switch (eventType) {
		case 1:
			return context.getString(R.string.evttype_motion_detection);
		case 2:
			return context.getString(R.string.evttype_video_lost);
		case 3:
			return context.getString(R.string.evttype_io_alarm);
		default:
			return context.getString(R.string.evttype_unknown);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<DeviceInfo>(this, 0, DeviceList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.setOrientation(LinearLayout.VERTICAL);
					row.setPadding(16, 16, 16, 16);
					ImageView picture = new ImageView(getContext());
					picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
					row.addView(picture, new LinearLayout.LayoutParams(320, 180));
					row.addView(new TextView(getContext()));
				}
				DeviceInfo device = getItem(position);
				((ImageView) row.getChildAt(0)).setImageBitmap(device.Snapshot);
				((TextView) row.getChildAt(1)).setText(device.NickName + "\n" + device.Status);
				return row;
			}
		};
		Button add = new Button(this);
		add.setText(R.string.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MultiViewActivity.this, qr_codeActivity.class)
						.putExtra("classCode", ClassCode.IP_Camera.getValue()), REQUEST_ADD_CAMERA);
			}
		});
		list.addHeaderView(add);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLiveView((DeviceInfo) parent.getItemAtPosition(position));
			}
		});
		setContentView(list);

		String pushed = getIntent().getStringExtra("push_event_uid");
		for (DeviceInfo device : DeviceList) {
			if (device.UID.equalsIgnoreCase(pushed)) {
				showLiveView(device);
			}
		}
	}

	private void showLiveView(DeviceInfo device) {
		Intent intent = new Intent(this, LiveViewActivity.class);
		intent.putExtra("dev_uid", device.UID);
		intent.putExtra("dev_uuid", device.UUID);
		intent.putExtra("dev_nickname", device.NickName);
		intent.putExtra("conn_status", device.Status);
		intent.putExtra("view_acc", device.View_Account);
		intent.putExtra("view_pwd", device.View_Password);
		intent.putExtra("camera_channel", device.ChannelIndex);
		startActivityForResult(intent, REQUEST_LIVE_VIEW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (DeviceInfo device : DeviceList) {
			MyCamera camera = cameraOf(device.UID);
			if (camera != null) {
				camera.startShow(device.ChannelIndex, true, false);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		for (DeviceInfo device : DeviceList) {
			MyCamera camera = cameraOf(device.UID);
			if (camera != null) {
				camera.stopShow(device.ChannelIndex);
			}
		}
		super.onPause();
	}

	@Override
	protected void onStatusChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, final Bitmap bmp) {
		final DeviceInfo device = deviceOf(camera);
		if (device == null || avChannel != device.ChannelIndex) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				device.Snapshot = bmp;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_CAMERA && ActivityDevicesMain_Gi.addDevClassCode == ClassCode.IP_Camera.getValue()) {
			finish();
		}
		if (requestCode == REQUEST_LIVE_VIEW && resultCode == RESULT_OK && data.hasExtra("snapshot")) {
			byte[] png = data.getByteArrayExtra("snapshot");
			for (DeviceInfo device : DeviceList) {
				if (device.UID.equalsIgnoreCase(data.getStringExtra("dev_uid"))) {
					device.Snapshot = BitmapFactory.decodeByteArray(png, 0, png.length);
				}
			}
		}
	}
}
