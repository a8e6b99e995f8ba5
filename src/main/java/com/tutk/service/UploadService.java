/*
 * Runs as an Android service that draws a floating chat-head overlay made of an image with a
 * caller-supplied touch listener, a delete-area image and a popup layout. onCreate obtains the
 * WindowManager and creates the two image views. The no-argument startFloating measures the
 * screen, sizes and positions the delete area and creates the popup layout. The four-argument
 * overload then adds the three views to the window and sets mInit. Clients reach the instance
 * through LocalBinder, and the setters change the images, the start points and the popup layout
 * resource.
 */
package com.tutk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.common.utility.TutkDebug;

public class UploadService extends Service {

	private static String TAG = "UploadFloatingService";

	public static int ID_NOTIFICATION = 2018;

	private CloudDeviceManagerService cloudDeviceManagerService;

	private static int retryCount = 3;

	private final IBinder binder = new LocalBinder();

	private WindowManager windowManager;
	private WindowManager.LayoutParams chatHeadLayoutParams;

	private LinearLayout chatHeadLayout;
	private ImageView chatHeadImageView;
	private ImageView chatHeadDeleteAreaImageView;

	/**
	 * Nothing shown resets this flag, so after a first successful add neither startFloating
	 * overload does anything again.
	 */
	public boolean mInit = false;

	public int WINDOWS_WIDTH = 0;
	public int WINDOWS_HEIGHT = 0;

	public int CHATHEAD_POINT_X = 0;
	public int CHATHEAD_POINT_Y = 100;
	public int CHATHEAD_DELETE_AREA_MARGIN_BOTTOM = 100;
	public int CHATHEAD_DELETE_AREA_POINT_X = 0;
	public int CHATHEAD_DELETE_AREA_POINT_Y = 0;
	public int CHATHEAD_DELETE_AREA_WIDTH = 300;
	public int CHATHEAD_DELETE_AREA_HEIGHT = 300;

	/**
	 * Bounds of the delete area in screen pixels, recomputed by startFloating from the measured
	 * display; the 850 defaults apply only before that happens.
	 */
	public int CHATHEAD_DELETE_AREA_POINT_START_X = 0;
	public int CHATHEAD_DELETE_AREA_POINT_END_X = 850;

	public int CHATHEAD_DELETE_AREA_POINT_START_Y = 0;
	public int CHATHEAD_DELETE_AREA_POINT_END_Y = 850;

	private static int defaultPopupLayoutResource = -1;

	private int popupLayoutResource = UploadService.defaultPopupLayoutResource;

	private int defaultChatHeadOffset = 50;

	/**
	 * Uses startService, so the service keeps running after clients unbind until it is stopped.
	 */
	public static void initService(Context ctx) {
		Intent chatHeadService = new Intent(ctx, UploadService.class);
		ctx.startService(chatHeadService);
	}

	/**
	 * Requires onCreate to have run, since the image views are created there.
	 */
	public void onSetChatHeadImageResource(int resourceCode) {
		chatHeadImageView.setImageResource(resourceCode);
	}

	public void onSetChatHeadDeleteAreaImageResource(int resourceId) {
		chatHeadDeleteAreaImageView.setImageResource(resourceId);
	}

	public void onSetInitChatHeadPointXY(int x, int y) {
		this.CHATHEAD_POINT_X = x;
		this.CHATHEAD_POINT_Y = y;
	}

	public void onSetInitChatHeadDeleteAreaPointXY(int x, int y) {
		this.CHATHEAD_DELETE_AREA_POINT_X = x;
		this.CHATHEAD_DELETE_AREA_POINT_Y = y;
	}

	public void onSetPopupWindowsLayoutResource(int resourceCode) {
		popupLayoutResource = resourceCode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (TutkDebug.DEBUG_LIFECYCLE) {
			Log.i(TAG, "@onBind");
		}

		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		chatHeadImageView = new ImageView(this);
		chatHeadDeleteAreaImageView = new ImageView(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		if (TutkDebug.DEBUG_LIFECYCLE) {
			Log.i(TAG, "@onUnbind");
		}

		return super.onUnbind(arg0);
	}

	public void setCloudDeviceManagerService(CloudDeviceManagerService cloudDeviceManagerService) {
		this.cloudDeviceManagerService = cloudDeviceManagerService;
	}

	/**
	 * This method never sets mInit, so it recomputes the sizes on every call until the
	 * four-argument overload runs.
	 */
	public void startFloating() {
		if (!mInit) {

			// FLAG_NOT_FOCUSABLE keeps key input going to the window beneath, and TYPE_PHONE
			// places the overlay above ordinary app windows.
			chatHeadLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			chatHeadLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			chatHeadLayoutParams.x = CHATHEAD_POINT_X;
			chatHeadLayoutParams.y = CHATHEAD_POINT_Y;

			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);

			WINDOWS_WIDTH = metrics.widthPixels;
			WINDOWS_HEIGHT = metrics.heightPixels;

			// Clamps the area to half the screen width and a fifth of its height; for example, on
			// a 480x800 screen the 300x300 area becomes 240x160. Because the fields are
			// overwritten, repeated calls can only shrink them.
			if (CHATHEAD_DELETE_AREA_WIDTH > (int) (WINDOWS_WIDTH * 0.5)) {
				CHATHEAD_DELETE_AREA_WIDTH = (int) (WINDOWS_WIDTH * 0.5);
			}

			if (CHATHEAD_DELETE_AREA_HEIGHT > (int) (WINDOWS_HEIGHT * 0.20)) {
				CHATHEAD_DELETE_AREA_HEIGHT = (int) (WINDOWS_HEIGHT * 0.20);
			}

			WindowManager.LayoutParams paramsDeleteImage = new WindowManager.LayoutParams(CHATHEAD_DELETE_AREA_WIDTH,
					CHATHEAD_DELETE_AREA_HEIGHT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);

			paramsDeleteImage.gravity = Gravity.TOP | Gravity.LEFT;

			// Continuing the 480x800 example: X = (480-240)/2 = 120 and Y = 800-160-100 = 540,
			// giving bounds of 120..360 horizontally and 540..700 vertically.
			CHATHEAD_DELETE_AREA_POINT_X = (WINDOWS_WIDTH - CHATHEAD_DELETE_AREA_WIDTH) / 2;
			CHATHEAD_DELETE_AREA_POINT_Y = WINDOWS_HEIGHT - CHATHEAD_DELETE_AREA_HEIGHT - CHATHEAD_DELETE_AREA_MARGIN_BOTTOM;

			CHATHEAD_DELETE_AREA_POINT_START_X = CHATHEAD_DELETE_AREA_POINT_X;
			CHATHEAD_DELETE_AREA_POINT_END_X = CHATHEAD_DELETE_AREA_POINT_X + CHATHEAD_DELETE_AREA_WIDTH;
			CHATHEAD_DELETE_AREA_POINT_START_Y = CHATHEAD_DELETE_AREA_POINT_Y;
			CHATHEAD_DELETE_AREA_POINT_END_Y = CHATHEAD_DELETE_AREA_POINT_Y + CHATHEAD_DELETE_AREA_HEIGHT;

			paramsDeleteImage.x = CHATHEAD_DELETE_AREA_POINT_X;
			paramsDeleteImage.y = CHATHEAD_DELETE_AREA_POINT_Y;

			paramsDeleteImage.alpha = 0f;

			// The layout is created only here, and the four-argument overload adds it to the
			// window, so that overload relies on this method having run first.
			if (chatHeadLayout == null) {
				chatHeadLayout = new LinearLayout(this);
			}

			LayoutParams chatHeadLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);

			Time time = new Time();
			time.setToNow();
		}
	}

	/**
	 * The three layout params come from the caller, not from the ones computed in the no-argument
	 * version; mInit is set only after all three addView calls return.
	 */
	public void startFloating(View.OnTouchListener mOnTouchListener, LayoutParams _chatHeadLayoutParams,
			LayoutParams _chatHeadDeleteAreaLayoutParams, LayoutParams _chatHeadPopUpWindowsLayoutParams) {

		if (!mInit) {

			chatHeadImageView.setOnTouchListener(mOnTouchListener);
			windowManager.addView(chatHeadDeleteAreaImageView, _chatHeadDeleteAreaLayoutParams);
			windowManager.addView(chatHeadLayout, _chatHeadPopUpWindowsLayoutParams);
			windowManager.addView(chatHeadImageView, _chatHeadLayoutParams);
			mInit = true;
		}
	}

	/**
	 * Returns the running instance, so clients in the same process call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}
}
