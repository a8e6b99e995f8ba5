/*
 * Keeps at most one progress dialog through a static instance. Each show dismisses the previous
 * dialog before creating a new one, and dismiss clears the instance and any timeout timer. The
 * timed show variant schedules a Timer that posts a dismissal to the main looper. That way a
 * dialog closes itself after timeoutDelay milliseconds unless it has already been replaced or
 * closed.
 */
package com.tutk.kalaySmartHome;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class IOTCProgressDialog extends ProgressDialog{
	/**
	 * Shared by all callers, and only the most recently shown dialog is tracked.
	 */
	private static IOTCProgressDialog instance;
	private static Timer mTimer;
    public IOTCProgressDialog(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Consuming every touch keeps the base class from handling it, so touches outside the
    	// dialog do not cancel it.
    	return true;
    }
    
    public static IOTCProgressDialog show (Context context, CharSequence title,
    		CharSequence message, boolean indeterminate,boolean cancelable)
    {
    	if(instance != null )
    	{
    		// Going through the overridden dismiss also cancels a pending timeout and clears
    		// instance before the new dialog is assigned.
    		instance.dismiss();
        }
        instance = new IOTCProgressDialog(context);
        if(message != null )
        {	
        	instance.setMessage(message);	
        }
        if(title != null )
    	{
            final TextView customTitle = new TextView(context);
            customTitle.setTextColor(Color.BLACK);
            customTitle.setTextSize(16);
            customTitle.setText(title);
            instance.setCustomTitle(customTitle);
    	}
        	
    	instance.setCancelable(cancelable);
    	instance.setIndeterminate(indeterminate);
		instance.show();
	
		return instance;
    }
    
    public static IOTCProgressDialog show (Context context, CharSequence title,
    		CharSequence message, boolean indeterminate,boolean cancelable, long timeoutDelay)
    {
    	
    	// Cancels the old timer before the new dialog is built. The dismissal inside show would
    	// also cancel it, but only when an earlier dialog exists.
    	cancelTimer();
    	final IOTCProgressDialog dialog = show(context, title, message, indeterminate, cancelable);
      
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() 
        {   
           	// Runs on the timer's own thread and hands the dismissal to the UI thread, which
           	// closes this dialog only if it is still the current one.
           	public void run()
           	{
           		new Handler(Looper.getMainLooper()).post(new Runnable() {
           			public void run() {
           				if (instance == dialog)
           					dialog.dismiss();
           			}
           		});
           	}
        }, timeoutDelay);
        
		
		return instance;
    }
    
    private static void cancelTimer()
    {
    	if(mTimer != null)
    	{
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    public void setProgressMessage(String strMessage)
    {
    	// Changes whichever dialog is current, which need not be the one this method is called on.
    	if(instance != null )
    	{
    		instance.setMessage(strMessage);	
        }
    }
    
    public void dismiss() 
    {
    	IOTCProgressDialog dlg = instance;
    	
    	cancelTimer();
    	
    	// Cleared before super.dismiss so that show and a pending timer no longer treat this
    	// dialog as the current one.
    	instance = null;
    	
    	super.dismiss();
    }
 
}
