/*
 * Base activity for screens that use a custom action bar. onCreate installs the title layout,
 * shows mstrTitle, and hides the four bar controls until a subclass calls the show methods. It
 * owns a loading ProgressDialog, with an optional Timer that hides it after a delay, and one
 * tracked AlertDialog; onStop closes both. Subclasses must set mstrTitle before calling
 * super.onCreate for the title to appear. Dialog and color changes are posted to the UI thread, so
 * they may be called from other threads.
 */
package com.tutk.smarthome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

import java.util.Timer;
import java.util.TimerTask;

public class GiSherlockActivity extends SherlockActivity {
	protected String mstrTitle;
	
	protected TextView txt_bar_left;
	protected TextView txt_bar_right;
	protected ImageButton imgbtn_bar_left;
	protected ImageButton imgbtn_bar_right;
	protected TextView title;
	
	public boolean isGoMain = false;
	protected ProgressDialog progressDialog;
	protected Timer mTimer;
	
	/**
	 * Sentinel resid: passing it to showLeftImageButton or showRightImageButton keeps the button's
	 * current background.
	 */
	protected int NULLNUMBER = 5566;
	/**
	 * The one push dialog currently tracked. showDialogDevicePushToClient replaces and dismisses
	 * it, and onStop dismisses it.
	 */
	protected AlertDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar_gi_title);
		
		title = (TextView) findViewById(R.id.txt_bar_title);
		if(title != null)
		title.setText(mstrTitle);
		
		imgbtn_bar_left = (ImageButton) findViewById(R.id.imgbtn_bar_left);
		imgbtn_bar_left.setVisibility(View.GONE);
		imgbtn_bar_right = (ImageButton) findViewById(R.id.imgbtn_bar_right);
		imgbtn_bar_right.setVisibility(View.GONE);
		// Gives the right image button a default background, so showing it later with NULLNUMBER
		// still displays an image.
		imgbtn_bar_right.setBackgroundResource(R.drawable.btn_title_ok_switch);
		txt_bar_left = (TextView) findViewById(R.id.txt_bar_left);
		txt_bar_left.setVisibility(View.GONE);
		txt_bar_right = (TextView) findViewById(R.id.txt_bar_right);
		txt_bar_right.setVisibility(View.GONE);
		
		// Created once per activity and reused by both showProgressDialog overloads.
		progressDialog = new ProgressDialog(this);	
		progressDialog.setMessage(getString(R.string.activity_add_device_progress_loading));
	}
	@Override
	protected void onStop() {
		showProgressDialog(false);
		
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		super.onStop();
	}
	
	/**
	 * With bShow true and a positive timeout, any pending timer is cancelled and replaced, so only
	 * the latest timeout counts. E.g. showProgressDialog(true, 10000) hides the dialog after 10
	 * seconds unless a hide comes first, which cancels the timer. A zero or negative timeout just
	 * shows or hides, with no timer.
	 */
	protected void showProgressDialog(boolean bShow, long timeoutDelay)
	{
		final long fTime = timeoutDelay;
		if(bShow && timeoutDelay > 0)
		{
			if(mTimer != null)
			{
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask(){
				public void run(){                
					// Runs on the Timer's thread; the one-argument overload posts the dismissal to
					// the UI thread.
					showProgressDialog(false);                                                         
				} 
			}, fTime);
		}
		
		showProgressDialog(bShow);
	}
	/**
	 * Can be called from any thread, since the dialog is touched only on the UI thread. Hiding
	 * also cancels the timeout timer.
	 */
	protected void showProgressDialog(final boolean bShow)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null)
				{
					if(bShow)
					{
						if(!progressDialog.isShowing())
						{
							progressDialog.show();
						}
					}
					else
					{
						if(mTimer != null)
						{
							mTimer.cancel();
							mTimer = null;
						}
						if(progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Visibility always follows bShow, but the text and listener are replaced only when a listener
	 * is given. Hiding with a null listener therefore keeps the old text and listener.
	 */
	protected void showLeftButton(boolean bShow, View.OnClickListener onclickListener, String text)
	{
		if(txt_bar_left != null)
		{
			txt_bar_left.setVisibility( bShow ? View.VISIBLE : View.GONE );
			
			if(onclickListener != null)
			{
				txt_bar_left.setText(text);
				txt_bar_left.setOnClickListener(onclickListener);
			}
		}
	}
	
	protected void setRightTxtColor(final int color)
	{
		if(txt_bar_right != null)
		{
			// Posted to the view's queue so the color change runs on the UI thread, whatever
			// thread calls this.
			txt_bar_right.post(new Runnable(){
				@Override
				public void run() {
					txt_bar_right.setTextColor(color);
				}
			});
			
		}
	}
	
	/**
	 * Same rule as showLeftButton, applied to the right text control.
	 */
	protected void showRightButton(boolean bShow, View.OnClickListener onclickListener, String text)
	{
		if(txt_bar_right != null)
		{
			txt_bar_right.setVisibility( bShow ? View.VISIBLE : View.GONE );
			
			if(onclickListener != null)
			{
				txt_bar_right.setText(text);
				txt_bar_right.setOnClickListener(onclickListener);
			}
		}
	}
	
	/**
	 * The listener is replaced only when it is non-null, and the background only when resid
	 * differs from NULLNUMBER.
	 */
	protected void showLeftImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_left != null)
		{
			imgbtn_bar_left.setVisibility( bShow ? View.VISIBLE : View.GONE );
			
			if(onclickListener != null)
				imgbtn_bar_left.setOnClickListener(onclickListener);
			if(resid != NULLNUMBER)
				imgbtn_bar_left.setBackgroundResource(resid);
		}
	}
	
	protected void showRightImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_right != null)
		{
			imgbtn_bar_right.setVisibility( bShow ? View.VISIBLE : View.GONE );
			
			if(onclickListener != null)
				imgbtn_bar_right.setOnClickListener(onclickListener);
			if(resid != NULLNUMBER)
				imgbtn_bar_right.setBackgroundResource(resid);
		}
	}
	
	@TargetApi(5)
	protected void doTransitionBack()
	{
		// Android applies overridePendingTransition only right after finish or startActivity, so
		// it follows finish here.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@TargetApi(5)
	protected void doTransitionNext()
	{		
		// Sets only the animation; it takes effect only if the caller has just called
		// startActivity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void showDialogDevicePushToClient(final Context context, final CharSequence title, final CharSequence message, final CharSequence btnTitle){
		// Skipped while the activity is finishing, so no dialog is built for a closing window.
		if(!isFinishing())
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
					TextView view = new TextView(context);
					// Padding is 10 dp left and right and 20 dp top and bottom, converted to
					// pixels with the context's display metrics.
					view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
					view.setTextSize(20);
					view.setText(message);
					dlgBuilder.setView(view);
					dlgBuilder.setTitle(title);
					dlgBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing ActivityDevicesMain_Gi
							// forward and finishes the activities above it. The cast below
							// requires context to be an Activity.
							Intent intent = new Intent(context,ActivityDevicesMain_Gi.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});  
					dlgBuilder.setNegativeButton(context.getString(R.string.cancel), null);
					// Dismissing the previous dialog keeps at most one of these on screen and in
					// mDialog.
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					mDialog = dlgBuilder.show();
				}
			});
		}
		
	}
	
	public boolean isDestroy(){
		// isDestroyed exists only from API 18; below that this always reports false.
		if(Build.VERSION.SDK_INT >= 18){
			return isDestroyed();
		} else {
			return false;
		}
	}
	
}
