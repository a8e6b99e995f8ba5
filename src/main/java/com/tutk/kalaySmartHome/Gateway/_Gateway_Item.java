/*
 * The constructor inflates the row layout once and caches its views in fields. Protected setters
 * then show, hide, restyle or wire those views. Most setters go through three static helpers that
 * skip a view the layout lacks. Hiding uses INVISIBLE, so a hidden view keeps its place in the
 * row. Only the info text collapses with GONE, so the row's height changes only with that line.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.smarthome.R;

/**
 * List row for a gateway: icon, connection status, triggered mark, check box, texts, the arm mode
 * buttons, the alarm button, a loading wheel and the refresh button. Each setter does nothing when
 * its view is absent from the layout.
 */
public class _Gateway_Item extends RelativeLayout{

	/**
	 * Each field is null when the inflated layout has no view with the matching id, and the
	 * guarded setters below check for that.
	 */
	private RelativeLayout rel_itemInfoBody;
	private ImageView img;
	private ImageView img_refresh;
	private ImageView img_connectStatus;
	private ImageView img_triggered;
	private CheckBox cbx;
	private ImageView img_alarm;
	private ProgressBar loading;
	private ImageView img_armPhone;
	private ImageView img_armAlarm;
	private ImageView img_armAlarmPhone;
	private TextView txtTitle;
	private TextView txtStatus;
	private TextView txtInfo;
	private ImageView img_more;

	/**
	 * Inflating with this row as the root attaches the layout's views as its children, which lets
	 * the findViewById calls below search them.
	 */
	public _Gateway_Item(Context context) {
		super(context);
		// The layout must be inflated before the findViewById calls, or they return null.
		inflate(getContext(), R.layout._gateway_item, this);
		rel_itemInfoBody	=(RelativeLayout)findViewById(R.id.itemInfoBody);
		img					=(ImageView)findViewById(R.id.img);
		img_refresh			=(ImageView)findViewById(R.id.img_refresh);
		img_connectStatus	=(ImageView)findViewById(R.id.img_connectionStatus);
		img_triggered		=(ImageView)findViewById(R.id.img_triggered);
		cbx					=(CheckBox)findViewById(R.id.cbx);
		img_alarm			=(ImageView)findViewById(R.id.img_alarm);
		loading				=(ProgressBar)findViewById(R.id.loading);
		img_armPhone		=(ImageView)findViewById(R.id.img_arm_phone);
		img_armAlarm		=(ImageView)findViewById(R.id.img_arm_alarm);
		img_armAlarmPhone	=(ImageView)findViewById(R.id.img_arm_alarm_phone);
		txtTitle 			=(TextView)findViewById(R.id.title);
		txtStatus			=(TextView)findViewById(R.id.status);
		txtInfo  			=(TextView)findViewById(R.id.info);
		img_more			=(ImageView)findViewById(R.id.img_more);
	}

	/**
	 * INVISIBLE rather than GONE keeps the view's slot in the RelativeLayout, so its neighbours do
	 * not shift when it is toggled.
	 */
	private static void show(View view, boolean bShow) {
		if (view != null) {
			view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private static void setOnClick(View view, OnClickListener onclickListener) {
		if (view != null) {
			view.setOnClickListener(onclickListener);
		}
	}

	/** A null animation stops the one the button may still run. */
	private static void setBackgroundAnimation(ImageView view, int resid, Animation animation) {
		if (view != null) {
			// The background is set first, so the new drawable is in place whether an animation
			// then starts or is cleared.
			view.setBackgroundResource(resid);
			if (animation != null) {
				view.startAnimation(animation);
			} else {
				view.clearAnimation();
			}
		}
	}

	/**
	 * Clicks on the body view go to the given listener, apart from clicks on the row's own
	 * buttons.
	 */
	protected void setItemInfoBodyOnClickListener(OnClickListener onclickListener){
		setOnClick(rel_itemInfoBody, onclickListener);
	}
	protected void setItemInfoBodyOnTouchListener(OnTouchListener onTouchListener){
		if (rel_itemInfoBody != null) {
			rel_itemInfoBody.setOnTouchListener(onTouchListener);
		}
	}
	/**
	 * The status drawable is set as the view's background, not as its image source.
	 */
	protected void setConnectionResources(int resid){
		if (img_connectStatus != null) {
			img_connectStatus.setBackgroundResource(resid);
		}
	}
	protected void setTriggeredStatus(boolean bTriggered){
		show(img_triggered, bTriggered);
	}
	protected void setLoadingShow(boolean bShow){
		show(loading, bShow);
	}
	protected void setCbxShow(boolean bShow){
		show(cbx, bShow);
	}
	/**
	 * setChecked calls any listener set through setCbxOnCheckedChangeListener whenever the state
	 * actually changes, so setting a state after wiring the listener makes that listener run.
	 */
	protected void setCbxChecked(boolean isChecked){
		if(cbx != null) {
			cbx.setChecked(isChecked);
		}
	}
	protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
		if(cbx != null) {
			cbx.setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}
	protected void setCbxOnTouchListener(OnTouchListener onTouchListener){
		if(cbx != null) {
			cbx.setOnTouchListener(onTouchListener);
		}
	}
	/**
	 * the alarm button and the three arm mode buttons
	 */
	protected void setImgAlarmShow(boolean bShow){
		show(img_alarm, bShow);
	}
	protected void setImgAlarmBackgroundResource(int resid){
		if (img_alarm != null) {
			img_alarm.setBackgroundResource(resid);
		}
	}
	protected void setImgAlarmOnClickListener(OnClickListener onclickListener){
		setOnClick(img_alarm, onclickListener);
	}
	/**
	 * Each of the three arm buttons takes a drawable and an optional animation, and every call
	 * replaces both. A call with null stops an animation that an earlier call started on that
	 * button.
	 */
	protected void setImgArmPhoneBackgroundResource(int resid, Animation animation){
		setBackgroundAnimation(img_armPhone, resid, animation);
	}
	protected void setImgArmAlarmBackgroundResource(int resid, Animation animation){
		setBackgroundAnimation(img_armAlarm, resid, animation);
	}
	protected void setImgArmAlarmPhoneBackgroundResource(int resid, Animation animation){
		setBackgroundAnimation(img_armAlarmPhone, resid, animation);
	}
	protected void setImgArmPhoneOnClickListener(OnClickListener onclickListener){
		setOnClick(img_armPhone, onclickListener);
	}
	protected void setImgArmAlarmOnClickListener(OnClickListener onclickListener){
		setOnClick(img_armAlarm, onclickListener);
	}
	protected void setImgArmAlarmPhoneOnClickListener(OnClickListener onclickListener){
		setOnClick(img_armAlarmPhone, onclickListener);
	}
	protected void setImgRefreshShow(boolean bShow){
		show(img_refresh, bShow);
	}
	protected void setImgRefreshOnClickListener(OnClickListener onclickListener){
		setOnClick(img_refresh, onclickListener);
	}
	protected void setImgMoreShow(boolean bShow){
		show(img_more, bShow);
	}
	/**
	 * set title,status,info content; a null info hides its row
	 */
	protected void setTitleStatusInfoString(String title,String status,String info){
		// Title and status keep their place even when given null, which a TextView shows as empty
		// text. Only the info line is collapsed.
		txtTitle.setText(title);
		txtStatus.setText(status);
		txtInfo.setText(info);
		txtInfo.setVisibility(info != null ? View.VISIBLE : View.GONE);
	}
	/**
	 * Returns the icon view itself so a caller can put a picture into it. It is null when the
	 * layout has no view with that id.
	 */
	public ImageView getImg() {
		return img;
	}
}
