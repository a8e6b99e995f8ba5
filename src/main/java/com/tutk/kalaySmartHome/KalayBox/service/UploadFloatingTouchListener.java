/*
 * Drives a floating view added through the WindowManager: touches drag it, a quick tap moves it to
 * the top centre and back, and releasing it over a delete rectangle removes it and asks the
 * service to cancel the download. onTouch records the start position on ACTION_DOWN and follows
 * the finger on ACTION_MOVE. On ACTION_UP it decides between delete, tap and snapping to the
 * nearer side edge. The delete rectangle and window size come from setters and stay zero until
 * set. A finished tap animation calls back into onUploadFloatingMoveAnimOK; mClick and the saved
 * position tie a tap to the later cancel that slides the view back.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.service.CloudDeviceManagerService;

public class UploadFloatingTouchListener implements View.OnTouchListener
		,UploadFloatingAnimCallback
{
	/**
	 * Pixel slop around the press point; a release strictly inside it counts as a tap, so a press
	 * at x=100 and a release at 129 is a tap, but a release at 130 is not.
	 */
	private static long CLICK_JUDGING_AREA = 30;
	/**
	 * Longest gap in milliseconds between ACTION_DOWN and ACTION_UP that still opens or closes the
	 * view.
	 */
	private static long CLICK_JUDGING_TIME = 300;
	
	private WindowManager mWindowManager;
	private ImageView mChatHead;
	private ImageView mChatHeadDeleteArea;
	private LinearLayout mPopupWindow;
	private WindowManager.LayoutParams mChatHeadParams;
	private WindowManager.LayoutParams mChatHeadDeleteAreaParams;
	private CloudDeviceManagerService mCloudDeviceManagerService;
	
	private UploadFloatingCallback mCallback;
	
	private float initialTouchX;
	private float initialTouchY;
	
	/**
	 * When true, ACTION_UP skips the delete-rectangle test altogether.
	 */
	private boolean DISABLE_DELETE_AREA = false;
	/**
	 * Set once a drag leaves the tap slop, so the delete area fades in only once per gesture and
	 * ACTION_UP knows to fade it out again.
	 */
	private boolean MOVE_OVERTAKE = false;
	private int WINDOWS_WIDTH = 0;
	private int WINDOWS_HEIGHT = 0;
	
	private int initialX;
	private int initialY;
	/**
	 * Delete rectangle in raw screen coordinates with exclusive bounds; while every bound is zero,
	 * no release point can fall inside it.
	 */
	private int CHATHEAD_DELETE_AREA_POINT_START_X = 0;
	private int CHATHEAD_DELETE_AREA_POINT_END_X = 0;
	private int CHATHEAD_DELETE_AREA_POINT_START_Y = 0;
	private int CHATHEAD_DELETE_AREA_POINT_END_Y = 0;
	/**
	 * Where the view stood before a tap moved it to the top centre; cancel slides it back here.
	 */
	private int mSaveChatHeadMoveX = 0;
	private int mSaveChatHeadMoveY = 0;
	
	private long lastPressTime;
	/**
	 * True while the view sits at the top centre after a tap; cleared by a drag, a delete or
	 * onUploadFloatingCancel.
	 */
	private boolean mClick = false;
	
	public UploadFloatingTouchListener(WindowManager wm, ImageView chatHead,
			ImageView chatHeadDeleteArea, LinearLayout popupWindow,
			WindowManager.LayoutParams chatHeadParams,
			WindowManager.LayoutParams chatHeadDeleteAreaParams,
			CloudDeviceManagerService cloudDeviceManagerService) {

		mWindowManager = wm;
		mChatHead = chatHead;
		mChatHeadDeleteArea = chatHeadDeleteArea;
		mPopupWindow = popupWindow;
		mChatHeadParams = chatHeadParams;
		mChatHeadDeleteAreaParams = chatHeadDeleteAreaParams;
		mCloudDeviceManagerService =cloudDeviceManagerService;
		mClick = false;
	}

	public void setCallback(UploadFloatingCallback callback) {
		mCallback = callback;
	}
	
	public void setDisableDeleteArea(boolean isHide)
	{
		DISABLE_DELETE_AREA = isHide;
	}
	
	public void setDeleteAreaPoint(int startx, int endx, int starty, int endy)
	{
		CHATHEAD_DELETE_AREA_POINT_START_X = startx;
		CHATHEAD_DELETE_AREA_POINT_END_X = endx;
		CHATHEAD_DELETE_AREA_POINT_START_Y = starty;
		CHATHEAD_DELETE_AREA_POINT_END_Y = endy;
	}
	
	public void setWindowsWidthAndHeight(int width, int height)
	{
		WINDOWS_WIDTH = width;
		WINDOWS_HEIGHT = height;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				MOVE_OVERTAKE = false;
				// Press time that ACTION_UP compares against CLICK_JUDGING_TIME.
				lastPressTime = System.currentTimeMillis();
				// remember the initial position.
				initialX = mChatHeadParams.x;
				initialY = mChatHeadParams.y;

				// get the touch location
				initialTouchX = event.getRawX();
				initialTouchY = event.getRawY();
				
				break;
			case MotionEvent.ACTION_UP:
				boolean moveOvertake = MOVE_OVERTAKE;
				MOVE_OVERTAKE = false;
				// The view's current position is the start point of every animation below.
				WindowManager.LayoutParams mChatHeadLayoutParams = (WindowManager.LayoutParams) mChatHead.getLayoutParams(); 
					
				if(!DISABLE_DELETE_AREA)
				{
					if(mChatHeadDeleteArea != null)
					{
						// A release strictly inside the rectangle deletes the view; the cancel
						// request is sent only when a callback is set.
						if(event.getRawX() < CHATHEAD_DELETE_AREA_POINT_END_X && event.getRawX() > CHATHEAD_DELETE_AREA_POINT_START_X
								&& event.getRawY() < CHATHEAD_DELETE_AREA_POINT_END_Y && event.getRawY() > CHATHEAD_DELETE_AREA_POINT_START_Y)
						{
							if (mCallback != null) {
								mCallback.onUploadFloatingDelete(mChatHead, mChatHeadDeleteArea,mWindowManager);
								mCloudDeviceManagerService.SendCancelDowload(true);
							}
							mClick = false;
							// Leaving here skips the tap and edge-snap handling.
							break;
						}
					}
				}
				
				//click
				if(event.getRawX() < (initialTouchX + CLICK_JUDGING_AREA) && 
				event.getRawX() > (initialTouchX - CLICK_JUDGING_AREA) &&
				event.getRawY() < (initialTouchY + CLICK_JUDGING_AREA) &&
				event.getRawY() > (initialTouchY - CLICK_JUDGING_AREA))
				{
					//click time
					long PressTime = System.currentTimeMillis();
					long GapTime = PressTime - lastPressTime;
					
					// Example: a press at 1000 ms and a release at 1250 ms gives a gap of 250,
					// which is a tap; a release at 1300 ms is not.
					if(GapTime < CLICK_JUDGING_TIME)
					{
						if (mCallback != null) {
							// Second tap: close and slide back to the saved spot, passing no
							// animation callback so no click is raised.
							if (mClick)
							{
								mCallback.onUploadFloatingCancel();
								UploadFloatingAnim.onMoveFloatingTranslationAnim(null, mWindowManager, mChatHead, mChatHeadLayoutParams.x, mSaveChatHeadMoveX,
										mChatHeadLayoutParams.y, mSaveChatHeadMoveY);
							}
							else
							{
								// First tap: save the start and slide to the horizontal centre at
								// y=0. With a 1080-pixel width and a 120-pixel view, the target is
								// x=480; passing this makes onUploadFloatingMoveAnimOK fire when
								// the animation ends.
								mSaveChatHeadMoveX = initialX;
								mSaveChatHeadMoveY = initialY;
								UploadFloatingAnim.onMoveFloatingTranslationAnim(this, mWindowManager, mChatHead, mChatHeadLayoutParams.x, (WINDOWS_WIDTH - mChatHead.getWidth()) / 2,
										mChatHeadLayoutParams.y, 0);
							}
						    // Flips the open state on each accepted tap, and only when a callback
						    // exists.
						    mClick = mClick ? false : true;
						}
					}
					
					// A drag that left the slop but came back counts as a release in place, and
					// the faded-in delete area is hidden again.
					if( moveOvertake )
						UploadFloatingAnim.onMoveFloatingAlphaAnim(mWindowManager, mChatHeadDeleteArea, mChatHeadDeleteArea.getAlpha(), 0);
					
					break;
				}
				
				// Drag release: hide the delete area, then snap to the side holding the view's
				// centre, keeping y. With a width of 1080 and a view 120 wide, x=500 puts the
				// centre at 560, which is over 540, so the view goes to 960; x=400 sends it to 0.
				UploadFloatingAnim.onMoveFloatingAlphaAnim(mWindowManager, mChatHeadDeleteArea, mChatHeadDeleteArea.getAlpha(), 0);
				
				if( mChatHeadLayoutParams.x + (mChatHead.getWidth() / 2) > (WINDOWS_WIDTH / 2))
				{
					UploadFloatingAnim.onMoveFloatingTranslationAnim(null, mWindowManager, mChatHead, mChatHeadLayoutParams.x, WINDOWS_WIDTH - mChatHeadLayoutParams.width,
							mChatHeadLayoutParams.y, mChatHeadLayoutParams.y);
				}
				else
				{
					UploadFloatingAnim.onMoveFloatingTranslationAnim(null, mWindowManager, mChatHead, mChatHeadLayoutParams.x, 0,
							mChatHeadLayoutParams.y, mChatHeadLayoutParams.y);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if(!MOVE_OVERTAKE)
				{
					// Only the first exit from the slop during a gesture shows the delete area and
					// closes an open view.
					if(event.getRawX() > (initialTouchX + CLICK_JUDGING_AREA) ||
							event.getRawX() < (initialTouchX - CLICK_JUDGING_AREA) ||
							event.getRawY() > (initialTouchY + CLICK_JUDGING_AREA) ||
							event.getRawY() < (initialTouchY - CLICK_JUDGING_AREA))
					{
						MOVE_OVERTAKE = true; 
						
						UploadFloatingAnim.onMoveFloatingAlphaAnim(mWindowManager, mChatHeadDeleteArea, 0, 1);
						
						// Dragging an open view closes it through the callback without sliding it
						// back; it keeps following the finger.
						if(mClick)
						{
							mCallback.onUploadFloatingCancel();
							mClick = false;
						}						
					}
				}
				
				// Finger offset added to the start position; a start at x=200 with a press at raw
				// 300 moved to 350 gives x=250.
				mChatHeadParams.x = initialX + (int) (event.getRawX() - initialTouchX);
				mChatHeadParams.y = initialY + (int) (event.getRawY() - initialTouchY);
				mWindowManager.updateViewLayout(mChatHead, mChatHeadParams);
				
				break;
			}
		} catch (Exception e) {
		}

		// Every event is reported as not consumed, so the view's own touch handling also runs.
		return false;
	}
	
	@Override
	public void onUploadFloatingMoveAnimOK() {
		// Called when the tap animation to the top centre finishes; it turns the tap into a click
		// for the callback.
		mCallback.onUploadFloatingClick();
	}
	
	/**
	 * Closes from outside the touch flow: it clears mClick and slides the view back to the
	 * position saved by the last opening tap.
	 */
	public void onUploadFloatingCancel() 
	{
				mClick = false;
				WindowManager.LayoutParams mChatHeadLayoutParams = (WindowManager.LayoutParams) mChatHead.getLayoutParams(); 
				UploadFloatingAnim.onMoveFloatingTranslationAnim(null, mWindowManager, mChatHead, mChatHeadLayoutParams.x, mSaveChatHeadMoveX,
						mChatHeadLayoutParams.y, mSaveChatHeadMoveY);
	}
}
