/*
 * Builds one row of a lighting list as a compound view: it inflates the row layout into itself,
 * applies styled XML attributes for icons, text and backgrounds, and keeps references to the child
 * views. Subclasses then drive the row through protected setters that show or hide parts, swap
 * images, set text, attach listeners and move the seek bar. Each setter checks its child view for
 * null first. The image setters skip the sentinel value NULLNUMBER, so a caller can change
 * visibility without changing the image.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.smarthome.R;

public class _Light_Item extends RelativeLayout{
	
	/**
	 * item Information
	 */
	private RelativeLayout rel_itemInfoBody;
	private ImageView img;
	private ImageView img_refresh;
	private ImageView img_connectStatus;
	private CheckBox cbx;
	private ImageView img_power;
	private TextView txtTitle;
	private TextView txtStatus;
	private TextView txtInfo;
	private ImageView img_more;
	private ImageView imgLineU;
	
	/**
	 * Drawables and strings read from XML in init; they are only applied there, so changing them
	 * later has no effect on the views.
	 */
	private Drawable iconDrawable;
	private Drawable connectionDrawable;
	private Drawable cbxDrawable;
	private Drawable powerDrawable;
	
	private String titleString;
	private String statusString;
	private String infoString;
	
	private Drawable moreDrawable;
	private Drawable lineUbackground;
	
	/**
	 * item Control Bar
	 */
	private LinearLayout linbar;
	private SeekBar seelbar;
	private Drawable lineDbackground;
	private Drawable bariconDrawable;
	
	
	/**
	 * Sentinel resource id: passing it to any setter that takes a resid leaves the current image
	 * as it is, e.g. setIconShowResources(false, NULLNUMBER) hides the icon and keeps its image.
	 */
	protected int NULLNUMBER=5566;
	
	/**
	 * All three constructors end in init; this one passes null attributes, so only defaults from
	 * the theme or style can supply values.
	 */
	public _Light_Item(Context context) {
		super(context);
		init(null, 0);
	}
 
	public _Light_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public _Light_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN )
	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable._Light_Item, defStyle, 0);
		// Inflating with this view as root attaches the layout's children here, which is why the
		// findViewById calls below find them.
		inflate(getContext(), R.layout._lighting_item, this);
		rel_itemInfoBody	=(RelativeLayout)findViewById(R.id.itemInfoBody);
		img_power 			=(ImageView)findViewById(R.id.power_button_list);				
		img_more			=(ImageView)findViewById(R.id.img_more);
		img_refresh			=(ImageView)findViewById(R.id.img_refresh);
		img					=(ImageView)findViewById(R.id.img);
		img_connectStatus	=(ImageView)findViewById(R.id.img_connectionStatus);
		cbx					=(CheckBox)findViewById(R.id.cbx);
		txtTitle 			=(TextView)findViewById(R.id.title);
		txtStatus			=(TextView)findViewById(R.id.status);
		txtInfo  			=(TextView)findViewById(R.id.info);
		imgLineU			=(ImageView)findViewById(R.id.imgLineU);
		linbar				=(LinearLayout)findViewById(R.id.lin_bar);
		seelbar				=(SeekBar)findViewById(R.id.seekbar);
		
		// Indices are positions in the _Light_Item styleable array; hasValue guards each read so
		// setCallback is never called on a missing drawable, and the callback lets the drawable
		// ask this view to redraw.
		if (typedArray.hasValue(4)) {
			iconDrawable = typedArray.getDrawable(4);
			iconDrawable.setCallback(this);
		}
		if (typedArray.hasValue(5)) {
			connectionDrawable = typedArray.getDrawable(5);
			connectionDrawable.setCallback(this);
		}
		if (typedArray.hasValue(6)) {
			cbxDrawable = typedArray.getDrawable(6);
			cbxDrawable.setCallback(this);
		}
		if (typedArray.hasValue(7)) {
			powerDrawable = typedArray.getDrawable(7);
			powerDrawable.setCallback(this);
		}
		// getString returns null for an attribute that is absent; those nulls are skipped below so
		// the layout's own text stays.
		titleString 		= typedArray.getString(8);
		statusString 		= typedArray.getString(9);
		infoString 			= typedArray.getString(10);
		
	    if (typedArray.hasValue(12)){
	    	moreDrawable = typedArray.getDrawable(12);
	    	moreDrawable.setCallback(this);
	    }
	    if(typedArray.hasValue(11)){
	    	lineUbackground = typedArray.getDrawable(11);
	    	lineUbackground.setCallback(this);
	    }	
	    if(typedArray.hasValue(13)){
	    	bariconDrawable = typedArray.getDrawable(13);
	    	bariconDrawable.setCallback(this);
	    }
   	
		// The icon is set as the image content, while the other drawables go into view
		// backgrounds; setBackground needs API 16, hence the JELLY_BEAN target.
		if (iconDrawable!=null) {
			img.setImageDrawable(iconDrawable);
		}
		if (connectionDrawable!=null) {
			img_connectStatus.setBackground(connectionDrawable);
		}
		if (cbxDrawable!=null) {
			cbx.setBackground(cbxDrawable);
		}
		if (powerDrawable!=null) {
			img_power.setBackground(powerDrawable);
		}
		if (titleString!=null) {
			txtTitle.setText(titleString);
		}
		if (statusString!=null) {
			txtStatus.setText(statusString);
		}
		if (infoString!=null) {
			txtInfo.setText(infoString);
		}
		if (moreDrawable!=null) {
			img_more.setBackground(moreDrawable);
		}
		if (lineUbackground!=null) {
			imgLineU.setBackground(lineUbackground);
		}
	
		typedArray.recycle();
	}
	
	/**
	 * set itemInfo Body's click and touch listeners
	 */
	protected void setItemInfoBodyOnClickListener(OnClickListener onclickListener){
		if (rel_itemInfoBody != null) {
			rel_itemInfoBody.setOnClickListener(onclickListener);
		}
	}
	protected void setItemInfoBodyOnTouchListener(OnTouchListener onTouchListener){
		if (rel_itemInfoBody != null) {
			rel_itemInfoBody.setOnTouchListener(onTouchListener);
		}
	}
	/**
	 * set icon View Visibility and image
	 */
	protected void setIconShow(boolean bShow){
		if (img != null) {
			// INVISIBLE keeps the icon's space in the layout, so hiding it does not shift the
			// other views.
			img.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected void setIconResources(int resid){
		// The resource is applied only when the view exists and the id is not the sentinel.
		if (img != null&&resid!=NULLNUMBER) {
			img.setImageResource(resid);
		}
	}
	protected void setIconShowResources(boolean bShow,int resid){
		setIconShow(bShow);
		setIconResources(resid);
	}
	/**
	 * set connection View Visibility and image
	 */
	protected void setConnectionShow(boolean bShow){
		if(img_connectStatus != null) {
			img_connectStatus.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected void setConnectionResources(int resid){
		if (img_connectStatus != null&&resid!=NULLNUMBER) {
			img_connectStatus.setBackgroundResource(resid);
		}
	}
	protected void setConnectionShowResources(boolean bShow,int resid){
		setConnectionShow(bShow);
		setConnectionResources(resid);
	}
	/**
	 * set checkBox View Visibility and image
	 */
	protected void setCbxShow(boolean bShow){
		if(cbx != null) {
			cbx.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected void setCbxResources(int resid){
		if(cbx != null&&resid!=NULLNUMBER) {
			cbx.setBackgroundResource(resid);
		}
	}
	protected void setCbxChecked(boolean isChecked){
		if(cbx != null) {
			// CompoundButton.setChecked calls any listener set through
			// setCbxOnCheckedChangeListener when the state changes, so set the state before
			// attaching a listener to avoid a spurious callback.
			cbx.setChecked(isChecked);;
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
	protected void setCbxShowResources(boolean bShow,int resid){
		setCbxShow(bShow);
		setCbxResources(resid);
	}
	/**
	 * set power button View Visibility and image and setOnClickListener
	 */
	protected void setImgPowerShow(boolean bShow){
		if(img_power != null) {
			img_power.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected void setImgPowerOnClickListener(OnClickListener onclickListener){
		if(img_power != null) {
			img_power.setOnClickListener(onclickListener);
		}
	}
	protected void setImgPowerBackgroundResource(int resid){
		if (img_power != null&&resid!=NULLNUMBER) {
			img_power.setBackgroundResource(resid);
		}
	}
	/**
	 * The steps run in order: visibility, then listener, then background; a null listener clears
	 * the power button's click handling.
	 */
	protected void setImgPowerShowOnClickListenerBackgroundResource(boolean bShow,OnClickListener onclickListener,int resid){
		setImgPowerShow(bShow);
		setImgPowerOnClickListener(onclickListener);
		setImgPowerBackgroundResource(resid);
	}
	/**
	 * set refresh button View Visibility and image and setOnClickListener
	 */
	protected void setImgRefreshShow(boolean bShow){
		if (img_refresh != null) {
			img_refresh.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected void setImgRefreshOnClickListener(OnClickListener onclickListener){
		// A null listener is ignored here, so this method cannot remove a refresh click handler
		// once it is set.
		if (img_refresh != null&&onclickListener!=null) {
			img_refresh.setOnClickListener(onclickListener);
		}
	}
	protected void setImgRefreshBackgroundResource(int resid){
		if (img_refresh != null&&resid!=NULLNUMBER) {
			img_refresh.setBackgroundResource(resid);
		}
	}
	/**
	 * set title,status,info content
	 */
	protected void setTitleString(String title){
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}
	protected void setStatusString(String status){
		if (txtStatus != null) {
			txtStatus.setText(status);
		}
	}
	protected void setInfoString(String info){
		if (txtInfo != null) {
			txtInfo.setText(info);
		}
	}
	/**
	 * Passing null for info hides the info line with GONE, which frees its space; e.g. ("Lamp",
	 * "On", null) shows title and status only, while a non-null info shows it again.
	 */
	protected void setTitleStatusInfoString(String title,String status,String info){
		setTitleString(title);
		setStatusString(status);
		setInfoString(info);
		if (info != null) {
			txtInfo.setVisibility(View.VISIBLE);
		} else {
			txtInfo.setVisibility(View.GONE);
		}
	}
	/**
	 * set seekbar progress and listener
	 */
	protected void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener){
		if (seelbar != null) {
			seelbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		}
	}
	protected void setSeekBarProgress(int progress){
		if (seelbar != null) {
			seelbar.setProgress(progress);
		}
	}
	/**
	 * Progress is set before the new listener is attached, so the initial value does not reach the
	 * new listener; a listener attached earlier would still receive it.
	 */
	protected void setSeekBarProgressChangeListener(int progress,SeekBar.OnSeekBarChangeListener onSeekBarChangeListener){
		setSeekBarProgress(progress);
		setOnSeekBarChangeListener(onSeekBarChangeListener);
	}
	/**
	 * set more_img Visibility 
	 */
	protected void setImgMoreShow(boolean bShow){
		if (img_more != null) {
			img_more.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
	/**
	 * get icon image view
	 */
	public ImageView getImg() {
        // Public, unlike the other accessors, so code outside subclasses can reach the icon view
        // directly.
        return img;
    }
}
