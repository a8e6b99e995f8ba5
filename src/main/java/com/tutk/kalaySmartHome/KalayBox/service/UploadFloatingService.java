/*
 * A started and bound service that shows a draggable icon over other apps and opens an
 * upload-progress list when it is tapped. onCreate gets the WindowManager and creates the icon and
 * delete-area views. Clients reach the instance through LocalBinder, set resources and the cloud
 * service, then call startFloating. That call sizes the invisible delete area near the bottom of
 * the screen, adds a full-screen untouchable layer, wires UploadFloatingTouchListener, builds the
 * popup layout and registers a content observer on file records. The listener calls back to open
 * the popup, close it, or remove everything when the icon is dropped on the delete area. mInit
 * blocks a second setup and decides whether onDestroy removes windows.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.Logger.Glog;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.service.CloudDeviceManagerService;
import com.tutk.smarthome.R;

import java.util.List;

public class UploadFloatingService extends Service implements UploadFloatingCallback, UploadObserverCallback{

    private static String TAG = "UploadFloatingService";
    public static int ID_NOTIFICATION = 2018;
    /**
     * Pixel gap subtracted from the popup height along with the icon height and the status bar
     * height.
     */
    private static int NOTIFICATION_HEIGHT_INTER_SPACE = 3;
    private static int RESOURCE_NULL = -1;
    private ImageView mChatHead;
    private ImageView mChatHeadDeleteArea;
    private WindowManager.LayoutParams mChatHeadParams;
    private LinearLayout mPopupWindow;
    private WindowManager mWindowManager;
    private LinearLayout mNullLayout;
    private CloudDeviceManagerService mCloudDeviceManagerService;
    private UploadFloatingTouchListener mUploadFloatingTouchListener;
    private UploadFloatingContentObserver mUploadFloatingContentObserver;
    private UploadFloatingPopupWindowsLayout mUploadFloatingPopupWindowsLayout;

    /**
     * Returns this same instance, so only clients in the same process can use the binder.
     */
    private final IBinder mBinder = new LocalBinder();

    public boolean mInit = false;
    public int WINDOWS_WIDTH = 0;
    public int WINDOWS_HEIGHT = 0;
    public int CHATHEAD_POINT_X = 0;
    /**
     * Default icon position, which also sets where the popup opens; change it with
     * onSetInitChatHeadPointXY before startFloating.
     */
    public int CHATHEAD_POINT_Y = 100;
    public int CHATHEAD_DELETE_AREA_MARGIN_BOTTOM = 100;
    public int CHATHEAD_DELETE_AREA_POINT_X = 0;
    public int CHATHEAD_DELETE_AREA_POINT_Y = 0;
    /**
     * Upper limits only: startFloating caps these at half the screen width and a fifth of its
     * height, writing the smaller value back.
     */
    public int CHATHEAD_DELETE_AREA_WIDTH = 300;
    public int CHATHEAD_DELETE_AREA_HEIGHT = 300;
    public int CHATHEAD_DELETE_AREA_POINT_START_X = 0;
    /**
     * Overwritten by startFloating with bounds computed from the screen size.
     */
    public int CHATHEAD_DELETE_AREA_POINT_END_X = 850;
    public int CHATHEAD_DELETE_AREA_POINT_START_Y = 0;
    public int CHATHEAD_DELETE_AREA_POINT_END_Y = 850;
    private int mPopupWindowsLayoutResource = RESOURCE_NULL;
    /**
     * Replaced in onCreate by the system status bar height.
     */
    private int NOTIFICATION_HEIGHT = 50;

    @Override
    public IBinder onBind(Intent intent) {
        Glog.I(TAG, "@onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Glog.I(TAG, "@onUnbind");
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder{
        public UploadFloatingService getService()
        {
            return UploadFloatingService.this;
        }
    }

    /**
     * Starting the service, not just binding to it, keeps it running after every client unbinds.
     */
    public static void initService(Context c)
    {
        Intent intent = new Intent(c, UploadFloatingService.class);
        c.startService(intent);
    }

    // must init this before init floating service
    public void setCloudDeviceManagerService(CloudDeviceManagerService service)
    {
        mCloudDeviceManagerService = service;
    }

    /**
     * The icon views exist only after onCreate; calling these after startFloating changes the
     * images already on screen.
     */
    public void onSetChatHeadImageResource(int mID)
    {
        mChatHead.setImageResource(mID);
    }
    public void onSetChatHeadDeleteAreaImageResource(int mID)
    {
        mChatHeadDeleteArea.setImageResource(mID);
    }

    /**
     * Read only by startFloating, so it must be set before that call.
     */
    public void onSetPopupWindowsLayoutResource(int mID)
    {
        mPopupWindowsLayoutResource = mID;
    }

    public void onSetInitChatHeadPointXY(int Xpoint, int Ypoint)
    {
        CHATHEAD_POINT_X = Xpoint;
        CHATHEAD_POINT_Y = Ypoint;
    }

    /**
     * startFloating recomputes both values from the screen size, so values set here are replaced.
     */
    public void onSetInitChatHeadDeleteAreaPointXY(int Xpoint, int Ypoint)
    {
        CHATHEAD_DELETE_AREA_POINT_X = Xpoint;
        CHATHEAD_DELETE_AREA_POINT_Y = Ypoint;
    }

    public void startFloating()
    {
        // mInit is false on first use and again after delete or destroy; a repeat call while the
        // icon is showing does nothing.
        if (mInit == false) {
            mChatHeadParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            mChatHeadParams.gravity = Gravity.TOP | Gravity.LEFT;
            mChatHeadParams.x = CHATHEAD_POINT_X;
            mChatHeadParams.y = CHATHEAD_POINT_Y;

            DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(metrics);

            // Full screen size in pixels; the delete area, the touch limits and the popup height
            // all derive from it.
            WINDOWS_WIDTH = metrics.widthPixels;
            WINDOWS_HEIGHT = metrics.heightPixels;

            // limit the delete area size relative to the screen
            if (CHATHEAD_DELETE_AREA_WIDTH > (int)(WINDOWS_WIDTH * 0.5)) {
                CHATHEAD_DELETE_AREA_WIDTH = (int)(WINDOWS_WIDTH * 0.5);
            }

            if (CHATHEAD_DELETE_AREA_HEIGHT > (int)(WINDOWS_HEIGHT * 0.2)) {
                CHATHEAD_DELETE_AREA_HEIGHT = (int)(WINDOWS_HEIGHT * 0.2);
            }

            WindowManager.LayoutParams mChatHeadDeleteAreaParams = new WindowManager.LayoutParams(
                    CHATHEAD_DELETE_AREA_WIDTH,
                    CHATHEAD_DELETE_AREA_HEIGHT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            mChatHeadDeleteAreaParams.gravity = Gravity.TOP | Gravity.LEFT;

            // Example on a 480x800 screen: the size is capped to 240x160, so x = (480-240)/2 = 120
            // and y = 800-160-100 = 540, giving bounds x 120..360 and y 540..700.
            CHATHEAD_DELETE_AREA_POINT_X = (int) ((WINDOWS_WIDTH - CHATHEAD_DELETE_AREA_WIDTH) / 2);
            CHATHEAD_DELETE_AREA_POINT_Y = WINDOWS_HEIGHT - CHATHEAD_DELETE_AREA_HEIGHT - CHATHEAD_DELETE_AREA_MARGIN_BOTTOM;
            CHATHEAD_DELETE_AREA_POINT_START_X = CHATHEAD_DELETE_AREA_POINT_X;
            CHATHEAD_DELETE_AREA_POINT_END_X = CHATHEAD_DELETE_AREA_POINT_X + CHATHEAD_DELETE_AREA_WIDTH;
            CHATHEAD_DELETE_AREA_POINT_START_Y = CHATHEAD_DELETE_AREA_POINT_Y;
            CHATHEAD_DELETE_AREA_POINT_END_Y = CHATHEAD_DELETE_AREA_POINT_Y + CHATHEAD_DELETE_AREA_HEIGHT;

            mChatHeadDeleteAreaParams.x = CHATHEAD_DELETE_AREA_POINT_X;
            mChatHeadDeleteAreaParams.y = CHATHEAD_DELETE_AREA_POINT_Y;

            // set invisible.
            mChatHeadDeleteAreaParams.alpha = 0f;

            // set null layout for remove popup
            if(mNullLayout==null) {
                mNullLayout = new LinearLayout(this);
            }

            // -1 is MATCH_PARENT, so this layer covers the screen but stays untouchable until
            // onUploadFloatingClick changes its flags.
            WindowManager.LayoutParams mNullLayoutParams = new WindowManager.LayoutParams(
                    -1,
                    -1,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            mUploadFloatingTouchListener = new UploadFloatingTouchListener(mWindowManager, mChatHead, mChatHeadDeleteArea, mPopupWindow, mChatHeadParams,mChatHeadDeleteAreaParams,mCloudDeviceManagerService);
            // The listener uses these bounds to decide whether the icon was dropped on the delete
            // area.
            mUploadFloatingTouchListener.setDeleteAreaPoint(CHATHEAD_DELETE_AREA_POINT_START_X, CHATHEAD_DELETE_AREA_POINT_END_X, CHATHEAD_DELETE_AREA_POINT_START_Y, CHATHEAD_DELETE_AREA_POINT_END_Y);
            mUploadFloatingTouchListener.setWindowsWidthAndHeight(WINDOWS_WIDTH, WINDOWS_HEIGHT);
            mUploadFloatingTouchListener.setCallback(this);

            // The listener must be fully configured first, because this attaches it to the icon
            // and puts the windows on screen.
            startFloating(mUploadFloatingTouchListener, mChatHeadParams, mChatHeadDeleteAreaParams, mNullLayoutParams);

            // initial popup windows layout
            if (mPopupWindowsLayoutResource == RESOURCE_NULL)
            {
                mPopupWindowsLayoutResource = R.layout.popup_windows_update_file_layout;
            }
            mUploadFloatingPopupWindowsLayout = new UploadFloatingPopupWindowsLayout(UploadFloatingService.this, mWindowManager, mPopupWindowsLayoutResource, WINDOWS_WIDTH, WINDOWS_HEIGHT);
            // The popup gets the cloud service only if it was set before this call, which is what
            // makes its cancel requests reach it.
            if (mCloudDeviceManagerService != null) {
                mUploadFloatingPopupWindowsLayout.setCloudDeviceManagerService(mCloudDeviceManagerService);
            }
            // new Handler() binds to the calling thread's Looper, so startFloating must run on a
            // thread that has one, such as the main thread. The observer gets this service as both
            // of its callbacks and refreshes the popup layout.
            mUploadFloatingContentObserver = new UploadFloatingContentObserver(new Handler(), this, this, mUploadFloatingPopupWindowsLayout);
            // Passing true also reports changes to any record under this URI, not only the URI
            // itself.
            getContentResolver().registerContentObserver(P2PCloudContent.FileRecord.CONTENT_URI, true, mUploadFloatingContentObserver);

            Time time = new Time();
            time.setToNow();
            // The observer receives the current wall-clock time in milliseconds.
            mUploadFloatingContentObserver.setTime(time.toMillis(false));
        }
    }

    /**
     * Adds the delete area first, then the full-screen layer, then the icon, so the icon sits
     * above the layer and still receives touches.
     */
    public void startFloating(View.OnTouchListener mOnTouchListener,WindowManager.LayoutParams mChatHeadParams, WindowManager.LayoutParams mChatHeadDeleteAreaParams, WindowManager.LayoutParams mNullLayoutParams) {
        if (mInit == false) {

            mChatHead.setOnTouchListener(mOnTouchListener);

            // views added later are drawn on top
            mWindowManager.addView(mChatHeadDeleteArea, mChatHeadDeleteAreaParams);
            mWindowManager.addView(mNullLayout, mNullLayoutParams);
            mWindowManager.addView(mChatHead,mChatHeadParams);

            mInit = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Read later to keep the popup clear of the status bar.
        NOTIFICATION_HEIGHT = getStatusBarHeight();

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mChatHead = new ImageView(this);
        mChatHeadDeleteArea = new ImageView(this);
    }

    /**
     * Looks up the platform dimension by name and returns 0 if it does not exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The observer is unregistered even when the windows were never shown.
        if (mUploadFloatingContentObserver != null) {
            getContentResolver().unregisterContentObserver(mUploadFloatingContentObserver);
        }

        // removeView throws for a view that is not attached, such as a popup that is not open. The
        // catch ends the remaining removals but still lets the fields below be reset.
        if(mInit == true) {
            try {
                if (mChatHead != null) {
                    mWindowManager.removeView(mChatHead);
                }
                if (mChatHeadDeleteArea != null) {
                    mWindowManager.removeView(mChatHeadDeleteArea);
                }
                if (mNullLayout != null) {
                    mWindowManager.removeView(mNullLayout);
                }
                if (mPopupWindow != null) {
                    mWindowManager.removeView(mPopupWindow);
                }
            }catch(RuntimeException e){}
        }

        mPopupWindow = null;
        mUploadFloatingTouchListener = null;
        mUploadFloatingPopupWindowsLayout = null;
        mInit = false;


    }

    @Override
    public void onUploadFloatingDelete(ImageView mChatHead, ImageView mChatHeadDeleteArea, WindowManager mWindowManager) {
        mWindowManager.removeView(mChatHead);
        mWindowManager.removeView(mChatHeadDeleteArea);
        mWindowManager.removeView(mNullLayout);
        if (mUploadFloatingContentObserver != null) {
            getContentResolver().unregisterContentObserver(mUploadFloatingContentObserver);
            mUploadFloatingContentObserver = null;
        }
        // Clearing mInit lets a later startFloating rebuild the windows and register a new
        // observer.
        mInit = false;
    }

    @Override
    public void onUploadFloatingClick() {
        // Without FLAG_NOT_TOUCHABLE the full-screen layer now takes touches outside the popup
        // instead of letting them reach the apps below.
        WindowManager.LayoutParams mNullLayoutParams = new WindowManager.LayoutParams(
                -1,
                -1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mWindowManager.updateViewLayout(mNullLayout, mNullLayoutParams);
        // The popup starts just below the icon's initial position. Example: 1920 high, icon 150,
        // status bar 75 gives 1920-150-75-3 = 1692 pixels.
        mPopupWindow = mUploadFloatingPopupWindowsLayout.onInitPopupWindowsLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WINDOWS_HEIGHT - mChatHead.getHeight() - NOTIFICATION_HEIGHT - NOTIFICATION_HEIGHT_INTER_SPACE,
                CHATHEAD_POINT_X,
                CHATHEAD_POINT_Y + mChatHead.getHeight());
        // Lets the popup take focus while in touch mode, so the key listener receives the back
        // key.
        mPopupWindow.setFocusableInTouchMode(true);

        mPopupWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handleKey = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onUploadFloatingCancel();
                        // Both the popup and the touch listener are told to cancel, so the
                        // listener's state matches the closed popup.
                        mUploadFloatingTouchListener.onUploadFloatingCancel();
                        handleKey = true;
                        break;
                }
                return handleKey;
            }
        });
    }

    @Override
    public void onUploadFloatingCancel() {
        if (mPopupWindow != null) {
            mWindowManager.removeView(mPopupWindow);
        }
        // Clearing the field makes a repeated cancel skip removeView.
        mPopupWindow = null;
        // Restores the untouchable flags used in startFloating, so touches again pass through to
        // the apps below.
        WindowManager.LayoutParams mNullLayoutParams = new WindowManager.LayoutParams(
                -1,
                -1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        mWindowManager.updateViewLayout(mNullLayout, mNullLayoutParams);
    }

    @Override
    public void onUploadObserverNewListArray(List<FileInfo> mFileList) {

    }
}
