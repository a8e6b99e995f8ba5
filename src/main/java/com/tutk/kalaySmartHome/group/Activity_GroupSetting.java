/*
 * A form for creating or editing a group: its name, picture and chosen accessory IDs. The mode,
 * and in edit mode the groupID, are read from the intent extras on the first layout pass. Edit
 * mode also loads the stored name, picture and accessory list as a baseline for detecting changes.
 * Accessory and picture choices return through onActivityResult, which replaces the working state
 * and calls updateUI to recolour the save text and refresh the count badge using canSave. Saving
 * adds or updates through DatabaseManager and returns RESULT_OK, and deleting returns RESULT_OK
 * with a "delete" flag.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;
import appteam.Utils;

import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Activity_GroupSetting extends Activity implements OnClickListener, TextWatcher {

	public final static String BUNDLE_KEY_MODE = "mode";
	public final static int MODE_ADD = 0;
	public final static int MODE_EDIT = 1;
	public final static String INTENT_EXTRA_ACCESSORYCHOOSED = "accessoryChoosed";

	/**
	 * These three codes share one onActivityResult switch, so they must stay distinct.
	 */
	public final static int REQUESTCODE_CHOOSEACCESSORIES = 0;
	public final static int REQUESTCODE_TAKEPICTURES = 1;
	public final static int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;

	private TextView txtActionBarLeft;
	private TextView txtActionBarRight;
	private DatabaseManager manager;
	private ImageView groupPicView;
	/**
	 * Picture stored with the group; while it is null, a null path is saved.
	 */
	private File groupPicFile;
	private TextView txtAddDevice;
	private EditText editTextGroupName;
	/**
	 * Working selection; a result from the device list replaces it with a new list.
	 */
	private ArrayList<Integer> accessoryChoosed = new ArrayList<Integer>();
	private TextView txtAccessoryChoosedCount;
	private ImageButton btnDelete;
	/**
	 * File prepared by PicturePickerDialog.show; it becomes groupPicFile only when the camera
	 * returns RESULT_OK.
	 */
	private File temp;
	private int mode;
	/**
	 * Stays -1 in add mode; only edit mode reads a real ID.
	 */
	private int groupID = -1;
	/**
	 * Lets edit-mode canSave count a newly chosen picture as a change.
	 */
	private boolean updatePic = false;
	/**
	 * This baseline and the next one are set only in edit mode, where canSave compares against
	 * them.
	 */
	private String oriGroupName = null;
	private ArrayList<Integer> oriAccessoryChoosed = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = new DatabaseManager(this);

		// actionbar initialization
		ActionBar actionBar = getActionBar();

		// The title views are looked up before setContentView, so they are found in this custom
		// action bar view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// set background image for action bar
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,
				R.drawable.navigationbar));

		// custom layout for the nav bar
		actionBar.setCustomView(R.layout.view_titlebar);

		// title bar initialize
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_addgroup));

		txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
		txtActionBarLeft.setVisibility(View.VISIBLE);
		txtActionBarLeft.setText(getString(R.string.activity_groupsetting_cancel));
		txtActionBarLeft.setOnClickListener(this);

		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText(getString(R.string.activity_groupsetting_save));
		txtActionBarRight.setOnClickListener(this);

		setContentView(R.layout.activity_groupsetting);

		// set auto hide softkeyboard
		Utils.setupAutoHideSoftKeyboard(this, findViewById(R.id.parent));

		groupPicView = (ImageView) findViewById(R.id.groupPic);
		groupPicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time-stamped "group_" name keeps each capture distinct; the returned file is
				// kept until the camera result arrives.
				temp = PicturePickerDialog.show(Activity_GroupSetting.this, "group_" + System.currentTimeMillis(),
						REQUESTCODE_TAKEPICTURES, REQUESTCODE_CHOOSEEXISTINGPHOTO);
			}
		});

		RelativeLayout addDeviceSection = (RelativeLayout) findViewById(R.id.addDeviceSection);
		addDeviceSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity_GroupSetting.this, Activity_DeviceList.class);
				Bundle bundle = new Bundle();
				// The device list receives the current mode and selection so it can pre-mark the
				// chosen accessories.
				bundle.putInt(BUNDLE_KEY_MODE, mode);
				intent.putExtras(bundle);
				intent.putExtra(INTENT_EXTRA_ACCESSORYCHOOSED,
						accessoryChoosed);
				startActivityForResult(intent, REQUESTCODE_CHOOSEACCESSORIES);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		editTextGroupName = (EditText) findViewById(R.id.editTextGroupName);
		editTextGroupName.addTextChangedListener(this);

		txtAccessoryChoosedCount = (TextView) findViewById(R.id.txtCount);

		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
						Activity_GroupSetting.this, R.style.HoloAlertDialog));
				builder.setTitle(getString(R.string.activity_groupsetting_dialog_delete_group));
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete button is made visible only in edit mode, where
								// groupID holds the loaded group.
								manager.deleteGroupByGroupID(groupID);
								Intent intent = new Intent();
								Bundle bd = new Bundle();
								bd.putBoolean("delete", true);
								intent.putExtras(bd);
								setResult(RESULT_OK, intent);
								quit();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
			}
		});

		txtAddDevice = (TextView) findViewById(R.id.txtAddDevice);

		ViewTreeObserver observer = groupPicView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				Bundle bundle = getIntent().getExtras();
				// Without a mode extra the screen behaves as add mode.
				mode = bundle.getInt(BUNDLE_KEY_MODE, MODE_ADD);
				if (mode == MODE_EDIT) {
					txtAddDevice.setText(R.string.activity_groupsetting_devicelist);

					groupID = bundle.getInt("groupID");
					oriAccessoryChoosed = manager.getAccessoryIDByGroupID(groupID);
					// Both fields point to one list, so compareList finds no change until the
					// device list returns a new list.
					accessoryChoosed = oriAccessoryChoosed;

					GroupDB group = manager.getGroupByGroupID(groupID);
					if (group != null) {
						oriGroupName = group.getGroupName();
						editTextGroupName.setText(oriGroupName);

						if (group.getPicFilePath() != null) {
							groupPicFile = new File(group.getPicFilePath());
							if (groupPicFile != null && groupPicFile.exists()) {
								PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
							}
						}
					}
					btnDelete.setVisibility(View.VISIBLE);
				}
				// Runs after the mode and baselines are loaded, so the first save colour and badge
				// reflect them; the listener then removes itself.
				updateUI();
				groupPicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back uses quit for the reverse slide. No result is set, so the caller sees the
			// default RESULT_CANCELED.
			quit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The save text is white when canSave holds and dialog_btn_h otherwise. The count badge is
	 * hidden when the selection is empty or null.
	 */
	public void updateUI() {

		if (accessoryChoosed != null) {
			if (canSave()) {
				txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				txtActionBarRight.setTextColor(getResources().getColor(R.color.dialog_btn_h));
			}

			if (accessoryChoosed.size() == 0) {
				txtAccessoryChoosedCount.setVisibility(View.GONE);
			} else {
				txtAccessoryChoosedCount.setVisibility(View.VISIBLE);
				txtAccessoryChoosedCount.setText(String.valueOf(accessoryChoosed.size()));
			}
		} else {
			txtAccessoryChoosedCount.setVisibility(View.GONE);
			txtActionBarRight.setTextColor(getResources().getColor(R.color.dialog_btn_h));
		}

	}

	/**
	 * The rule for saving: a name that is blank after trimming, or no accessories, always blocks
	 * it. Add mode then allows it. Edit mode needs a new picture, a name differing untrimmed, or a
	 * different set. For example, "Kitchen" with [3,5] changed to "Kitchen" with [5,3] counts as
	 * unchanged and returns false.
	 */
	public boolean canSave() {

		if ((editTextGroupName.getText().toString().trim().length() == 0)
				|| (accessoryChoosed.size() <= 0)) {
			return false;
		} else {

			switch (mode) {
			case MODE_ADD:
				return true;
			case MODE_EDIT:
				if (updatePic
						|| !oriGroupName.equals(editTextGroupName.getText().toString())
						|| !compareList(oriAccessoryChoosed, accessoryChoosed)) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Order-free comparison by size, then by membership of each new item in the old list.
	 * Duplicates are not counted, so [1,1,2] and [1,2,2] compare equal.
	 */
	private boolean compareList(ArrayList<Integer> oriList, ArrayList<Integer> newList) {

		if (oriList.size() != newList.size()) {
			return false;
		}

		for (Integer i : newList) {
			if (!oriList.contains(i)) {
				return false;
			}
		}
		return true;
	}

	public void addGroupToDB(String groupName, String picFilePath, List<Integer> list) {
		manager.addGroup(groupName, picFilePath, list);
	}

	public void updateGroupToDB(int group_id, String groupName, String picFilePath,
			List<Integer> list) {
		manager.updateGroup(group_id, groupName, picFilePath, list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_CHOOSEACCESSORIES:
			if (resultCode == RESULT_OK) {
				// The key read here has the same value as INTENT_EXTRA_ACCESSORYCHOOSED, which the
				// device list is given.
				accessoryChoosed = (ArrayList<Integer>) data.getSerializableExtra("accessoryChoosed");
				updateUI();
			}
			break;

		case REQUESTCODE_TAKEPICTURES:
			if (resultCode == RESULT_OK) {
				// updatePic is set even if the captured file turns out not to exist; in that case
				// the view keeps its old image.
				updatePic = true;
				groupPicFile = temp;
				temp = null;
				if (groupPicFile != null && groupPicFile.exists()) {
					PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
				}
				updateUI();
			}
			break;

		case REQUESTCODE_CHOOSEEXISTINGPHOTO:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// If the path cannot be resolved, the view and the stored picture stay as they
				// were.
				File picked = PicturePickerDialog.getFileFromGalley(this, selectedImage);
				// The camera file prepared earlier is dropped because the gallery choice is used
				// instead.
				temp = null;
				if (picked != null) {
					updatePic = true;
					groupPicFile = picked;
					PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
				}
				updateUI();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null, so a group with no chosen picture is saved with a null path.
		String picFilePath = null;
		switch (v.getId()) {
		case R.id.bar_left_text_btn:
			setResult(RESULT_CANCELED);
			quit();
			break;

		case R.id.bar_right_text_btn:
			if (accessoryChoosed != null) {
				// When canSave fails, the tap does nothing and the screen stays open.
				if (canSave()) {

					switch (mode) {
					case MODE_ADD:
						addGroupToDB(editTextGroupName.getText().toString(),
								(groupPicFile != null) ? groupPicFile.getAbsolutePath()
										: picFilePath, accessoryChoosed);
						break;
					case MODE_EDIT:
						updateGroupToDB(groupID, editTextGroupName.getText().toString(),
								(groupPicFile != null) ? groupPicFile.getAbsolutePath()
										: picFilePath, accessoryChoosed);
						break;
					}
					setResult(RESULT_OK);
					quit();
				}
			}
			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit to the name re-evaluates whether saving is allowed.
		updateUI();
	}

	/**
	 * Finishes with a right-slide, the reverse of the push-left animation used when this screen
	 * opens.
	 */
	private void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
