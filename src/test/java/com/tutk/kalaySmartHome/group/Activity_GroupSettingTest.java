/*
 * Drives group creation, editing, deletion and listing through the group activities and checks
 * each result in DatabaseManager. takePicture answers the settings screen's camera request by
 * writing a small PNG into the file the screen handed out. choose answers the accessory-list
 * request with the given primary keys. The edit test reaches Activity_GroupSetting through the
 * intent the dashboard starts, then reuses that intent for a second screen that deletes the group.
 * The last test opens a group from Activity_GroupList and checks that the accessory picker leaves
 * the gateway out.
 */
package com.tutk.kalaySmartHome.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Activity_GroupSettingTest {

	/** FileProvider keeps the first test's files folder, which the next test no longer has. */
	@Before
	public void forgetEarlierFolders() {
		// sCache is a private static map, so it is reached by reflection. Clearing it before every
		// test makes FileProvider build its paths again from this test's application.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/** The picture: the camera app is asked for one and writes it where it was told. */
	private static File takePicture(Activity_GroupSetting setting) throws Exception {
		setting.findViewById(R.id.groupPic).performClick();
		// The picture button opens a dialog, and item 0 of that dialog must start the
		// image-capture request that is checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent take = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The activity keeps the file it gave to the camera in its private field temp. The test
		// writes into that same file, as a camera app would.
		File picture = ReflectionHelpers.getField(setting, "temp");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 ARGB bitmap compressed to PNG is enough to give a readable image file.
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data intent because the picture is read from the file, not from
		// the result.
		shadowOf(setting).receiveResult(take, Activity.RESULT_OK, null);
		return picture;
	}

	/** The accessories, as the accessory list returns them. */
	private static void choose(Activity_GroupSetting setting, Integer... accessories) {
		setting.findViewById(R.id.addDeviceSection).performClick();
		Intent choose = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("accessoryChoosed", new ArrayList<Integer>(Arrays.asList(accessories))));
	}

	@Test
	public void aGroupIsMadeWithAPictureAndAnAccessoryButNotWithoutAName() throws Exception {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addAccessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, null);
		int light = (int) db.getAccessoryByUIDAID("GWAY0000000000000001", 1).getDatabasePrimaryKey();
		Activity_GroupSetting setting = Robolectric.buildActivity(Activity_GroupSetting.class,
				new Intent().putExtra(Activity_GroupSetting.BUNDLE_KEY_MODE, Activity_GroupSetting.MODE_ADD)).setup().get();

		File picture = takePicture(setting);
		choose(setting, light);

		// With the name still empty, the save button must neither store a group nor close the
		// screen, as the next two asserts check.
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		assertTrue(db.getAllGroups().isEmpty());
		assertFalse(setting.isFinishing());

		((EditText) setting.findViewById(R.id.editTextGroupName)).setText("Living room");
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		assertTrue(setting.isFinishing());
		// The database was empty before the save, so the first group is the one just made.
		GroupDB group = db.getAllGroups().get(0);
		assertEquals("Living room", group.getGroupName());
		// The stored picture path must be the absolute path of the file that takePicture wrote.
		assertEquals(picture.getAbsolutePath(), group.getPicFilePath());
		assertEquals(Arrays.asList(light), db.getAccessoryIDByGroupID(group.getGroupID()));
	}

	@Test
	public void aGroupIsRenamedGivenANewPictureLosesAnAccessoryAndIsDeleted() throws Exception {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addAccessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, null);
		db.addAccessory("GWAY0000000000000001", 2, AccessoryType.PLUG, null);
		int light = (int) db.getAccessoryByUIDAID("GWAY0000000000000001", 1).getDatabasePrimaryKey();
		int plug = (int) db.getAccessoryByUIDAID("GWAY0000000000000001", 2).getDatabasePrimaryKey();
		// The group starts with two members, so choosing only the light later shows a member being
		// removed.
		db.addGroup("Den", null, Arrays.asList(light, plug));
		int group = db.getAllGroups().get(0).getGroupID();

		Activity_GroupDetail dashboard = Robolectric.buildActivity(Activity_GroupDetail.class,
				new Intent().putExtra(Activity_GroupDetail.BUNDLE_KEY_GROUPID, group)).setup().get();
		// btn_first on the dashboard starts the settings screen for a result. Its intent, which
		// carries the group, is reused for both settings screens below.
		dashboard.findViewById(R.id.btn_first).performClick();
		Intent edit = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		Activity_GroupSetting setting = Robolectric.buildActivity(Activity_GroupSetting.class, edit).setup().get();
		// The main looper is idled so that work posted while the screen was set up runs before the
		// name field is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EditText name = (EditText) setting.findViewById(R.id.editTextGroupName);
		assertEquals("Den", name.getText().toString());
		name.setText("Study");
		File picture = takePicture(setting);
		// Choosing only the light replaces the member list, so after saving the plug is no longer
		// in the group.
		choose(setting, light);
		setting.findViewById(R.id.bar_right_text_btn).performClick();
		assertTrue(setting.isFinishing());
		GroupDB renamed = db.getGroupByGroupID(group);
		assertEquals("Study", renamed.getGroupName());
		assertEquals(picture.getAbsolutePath(), renamed.getPicFilePath());
		assertEquals(Arrays.asList(light), db.getAccessoryIDByGroupID(group));

		// A second settings screen is built from the same edit intent to delete the group that was
		// just renamed.
		Activity_GroupSetting again = Robolectric.buildActivity(Activity_GroupSetting.class, edit).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		again.findViewById(R.id.btnDelete).performClick();
		// Delete asks for confirmation, and the group is removed only after the positive button is
		// clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The screen tells its caller about the deletion through the boolean extra "delete" in its
		// result.
		assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("delete", false));
		assertTrue(db.getAllGroups().isEmpty());
	}

	@Test
	public void theGroupListOpensAGroupAndThePickerOffersItsAccessoriesButNotTheGateway() throws Exception {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// The gateway is stored both as a smart device and as accessory 0 of type GATEWAY, so the
		// picker has a gateway entry to leave out.
		db.addSmartDevBase("GWAY0000000000000001", ClassCode.TUTKGateway, "Smart Gateway", "Hall", "888888", 0, null);
		db.addAccessory("GWAY0000000000000001", 0, AccessoryType.GATEWAY, null);
		db.addAccessory("GWAY0000000000000001", 1, AccessoryType.LIGHT, null);
		int light = (int) db.getAccessoryByUIDAID("GWAY0000000000000001", 1).getDatabasePrimaryKey();
		db.addGroup("Den", null, Arrays.asList(light));

		Activity_GroupList groups = Robolectric.buildActivity(Activity_GroupList.class).setup().get();
		// Only one group exists, so the first groupName view belongs to its row.
		TextView den = (TextView) groups.findViewById(R.id.groupName);
		assertEquals("Den", den.getText().toString());
		((View) den.getParent()).performClick();
		// Clicking the parent of the name view opens the group, so the click must go to the whole
		// row.
		Intent opened = shadowOf(groups).getNextStartedActivityForResult().intent;
		assertEquals(Activity_GroupDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(db.getAllGroups().get(0).getGroupID(), opened.getIntExtra(Activity_GroupDetail.BUNDLE_KEY_GROUPID, -1));

		// The picker is opened with an empty list under "accessoryChoosed".
		Activity_DeviceList picker = Robolectric.buildActivity(Activity_DeviceList.class,
				new Intent().putExtra("accessoryChoosed", new ArrayList<Integer>())).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.accessoryList);
		// A count of one means the GATEWAY accessory is not offered and only the light is.
		assertEquals(1, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbx)).setChecked(true);
		picker.findViewById(R.id.bar_right_text_btn).performClick();
		// After the confirm button is clicked, the checked row comes back as its primary key under
		// the same extra name that choose uses.
		assertEquals(Arrays.asList(light), shadowOf(picker).getResultIntent().getIntegerArrayListExtra("accessoryChoosed"));
	}
}
