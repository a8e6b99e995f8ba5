/*
 * Shows the device groups as a two-column grid of tiles, with a left sliding menu for moving
 * between screens. onCreate sets up the window and the menu once, and updateGroupList rebuilds the
 * content. It runs from onResume and again after the add or detail screen returns RESULT_OK. Each
 * rebuild empties the root container and inflates either the grid layout or a no-device layout,
 * depending on whether the database reports any device. Each tile keeps its group ID in its view
 * tag, which opens the detail screen, and the title bar's left button and the menu buttons share
 * one onClick.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.kalaySmartHome.AboutActivity;
import com.tutk.kalaySmartHome.DeviceOnCloud.AccountInfoSettingActivity;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_GroupList extends SlidingFragmentActivity implements OnClickListener {

	/**
	 * Request code for the add-group screen; onActivityResult rebuilds the list only when that
	 * screen returns RESULT_OK.
	 */
	public final static int REQUESTCODE_ADDGROUP = 0;
	private final static int REQUESTCODE_GROUPDETAIL = 2;

	/**
	 * Holds the tiles built by the latest updateGroupList; it is cleared and refilled on every
	 * rebuild.
	 */
	private List<RelativeLayout> groupViewList = new ArrayList<RelativeLayout>();
	private ImageButton bar_left_btn;
	private Button btnAddGroup;
	private Button btnAllDevices;
	private Button btnGroups;
	private Button btnAccount;
	private Button btnInfo;
	private Button btnExit;
	private DatabaseManager manager;
	private TextView txtActionBarRight;
	private TableLayout groupList;
	private SlidingMenu slidingMenu;
	/**
	 * Set at the start of each updateGroupList; its second half reads it again to know whether
	 * groupList was inflated and can be filled.
	 */
	private boolean haveAnyDevice = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// actionbar initialization
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// The action bar has to be requested before setContentView, and it is hidden at once
		// because the inflated layouts carry their own title bar.
		getActionBar().hide();

		// The behind view required by SlidingFragmentActivity; the menu actually shown comes from
		// the SlidingMenu built in setupSlideMenu.
		setBehindContentView(R.layout.menu_frame2);
		// databaseManage initialize
		manager = new DatabaseManager(this);

		setContentView(R.layout.activity_grouplist);

		// Runs after setContentView so the menu can attach to the content and its buttons can be
		// found through the activity.
		setupSlideMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume makes groups and devices changed on other screens show up
		// here.
		updateGroupList();
	}

	/**
	 * Builds a left menu that opens only by dragging from the edge (TOUCHMODE_MARGIN). Once the
	 * menu is attached to the activity, its buttons are found through the activity's own
	 * findViewById.
	 */
	private void setupSlideMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setMenu(R.layout.slide_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
		btnGroups = (Button) findViewById(R.id.btnGroups);
		btnAccount = (Button) findViewById(R.id.btnAccount);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnExit = (Button) findViewById(R.id.btnExit);

		btnAllDevices.setOnClickListener(this);
		btnGroups.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnExit.setOnClickListener(this);
	}

	public void updateGroupList() {
		haveAnyDevice = manager.haveAnyDevice();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		// Emptying the root first keeps repeated calls, from onResume and then onActivityResult,
		// from stacking one layout on another.
		root.removeAllViews();

		if (haveAnyDevice) {
			inflater.inflate(R.layout.grouplist, root, true);

			// justify the first line button and set addGroup button
			findViewById(R.id.btn_first).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);
			// The first three slots are INVISIBLE rather than GONE, so they keep their space and
			// the add button stays in the fourth position.
			btnAddGroup = (Button) findViewById(R.id.btn_fourth);
			btnAddGroup.setBackgroundResource(R.drawable.btn_add_sensor_switch);
			btnAddGroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Activity_GroupList.this, Activity_GroupSetting.class);
					Bundle bundle = new Bundle();
					bundle.putInt(Activity_GroupSetting.BUNDLE_KEY_MODE,
							Activity_GroupSetting.MODE_ADD);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE_ADDGROUP);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			groupList = (TableLayout) findViewById(R.id.groupList);
		} else {
			// With no device at all, only the shopping and add-device actions are offered and no
			// grid is built.
			inflater.inflate(R.layout.grouplist_nodevice, root, true);

			ImageButton btnShopping;
			btnShopping = (ImageButton) findViewById(R.id.btnShopping);
			btnShopping.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a fixed web address in an external viewer through ACTION_VIEW.
					Uri uri = Uri.parse("http://www.baidu.com");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});

			ImageButton btnAddDevice;
			btnAddDevice = (ImageButton) findViewById(R.id.btnAddDevice);
			btnAddDevice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only closes this activity; no other screen is started from here.
					finish();
				}
			});
		}

		// title bar initialize
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView tv = (TextView) titleBar.findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_group));

		bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		bar_left_btn.setOnClickListener(this);

		txtActionBarRight = (TextView) titleBar.findViewById(R.id.bar_right_text_btn);
		// No right-hand action is offered on this screen.
		txtActionBarRight.setVisibility(View.INVISIBLE);

		if (haveAnyDevice) {
			// add each view to layout, two items per row
			groupList.removeAllViews();
			groupViewList.clear();
			List<GroupDB> list = manager.getAllGroups();
			TableRow row = null;
			// A new row starts at every even index after the previous row is added. With 5 groups:
			// i=0 starts row A, i=2 adds A and starts B, i=4 adds B and starts C, and C is added
			// after the loop with one tile.
			for (int i = 0; i < list.size(); i++) {
				final GroupDB group = list.get(i);
				if (i % 2 == 0) {
					if (row != null)
						groupList.addView(row);
					row = new TableRow(this);
					// Weight sum 2 with each tile at weight 1 and width 0 gives every tile half
					// the row, even a lone tile in the last row.
					row.setWeightSum(2);
				}

				RelativeLayout groupItem = (RelativeLayout) inflater.inflate(R.layout.group_list_item,
						null);

				final ImageView groupPic = (ImageView) groupItem.findViewById(R.id.groupPic);
				// With no stored path, the default group icon is shown centred.
				if (group.getPicFilePath() == null) {
					groupPic.setScaleType(ScaleType.CENTER);
					groupPic.setImageResource(R.drawable.icon_group_list);
				} else {
					// The stored picture is loaded on the first global layout pass, once groupPic
					// has been laid out.
					ViewTreeObserver observer = groupPic.getViewTreeObserver();
					observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {

							File groupPicFile = new File(group.getPicFilePath());
							if (groupPicFile != null && groupPicFile.exists()) {
								groupPic.setScaleType(ScaleType.CENTER_CROP);
								PicturePickerDialog.setPicIntoImageView(groupPic, groupPicFile);
							}
							// The listener removes itself even when the file is missing, so it
							// runs once and the image simply stays empty.
							groupPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						}
					});
				}
				TextView groupName = (TextView) groupItem.findViewById(R.id.groupName);
				groupName.setText(group.getGroupName());

				TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
						0, TableRow.LayoutParams.WRAP_CONTENT);
				itemParams.weight = 1;
				// The click handler reads the group ID back from this tag, so the tag must stay an
				// Integer.
				groupItem.setTag(group.getGroupID());
				groupItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Activity_GroupList.this, Activity_GroupDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("groupID", (int) v.getTag());
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE_GROUPDETAIL);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				// Shows a pressed highlight, black at alpha 26 of 255 (about 10%). DOWN and UP
				// return false, so the view's own touch handling still runs and fires the click
				// listener. Other actions, such as moves and the CANCEL that falls through, return
				// true and are consumed.
				groupItem.setOnTouchListener(new OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean handled = false;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.argb(26, 0, 0, 0));
							break;

						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							break;

						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(Color.TRANSPARENT);
							// falls through

						default:
							handled = true;
							break;

						}
						return handled;
					}

				});
				// row is never null here because index 0 always creates it.
				row.addView(groupItem, itemParams);
				groupViewList.add(groupItem);
			}
			// Adds the last row, full or half. With no groups row stays null and the grid is left
			// empty.
			if (row != null) {
				groupList.addView(row);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Either screen triggers a rebuild only on RESULT_OK; cancelled results leave the grid as
		// it is.
		switch (requestCode) {
		case REQUESTCODE_ADDGROUP:
			if (resultCode == RESULT_OK) {
				updateGroupList();
			}
			break;

		case REQUESTCODE_GROUPDETAIL:
			if (resultCode == RESULT_OK) {
				updateGroupList();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		// Shared handler for the title bar's left button and all the menu buttons.
		switch (v.getId()) {
		case R.id.bar_left_btn:
			slidingMenu.toggle();
			break;
		case R.id.btnAllDevices:
			// Toggles the menu without animation before leaving for the previous screen.
			slidingMenu.toggle(false);
			finish();
			break;
		case R.id.btnGroups:
			// Already on the groups screen, so the menu just toggles with animation.
			slidingMenu.toggle(true);
			break;
		case R.id.btnAccount:
			slidingMenu.toggle(false);
			Intent intent = new Intent(this, AccountInfoSettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnInfo:
			slidingMenu.toggle(false);
			Intent intent2 = new Intent(this, AboutActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.btnExit:
			// Finishes with RESULT_OK so that whatever started this activity can react to the exit
			// choice.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}
}
