/*
 * Provides a screen of buttons for manual checks: one runs a round trip through the
 * P2PCloudContent provider, and the others launch other activities. The provider check first
 * empties the Account and Device tables. It then inserts an account, a device tied to that
 * account's id, and a shared file, cloud backup, file record and camera tied to the device's id.
 * After each save it reads the row back by id and compares fields, stopping at the first failure.
 * Progress goes to Glog under the tag "Test", and only a full pass changes the result text to the
 * pass message.
 */
package com.tutk.kalaySmartHome.KalayBox.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.kalaySmartHome.KalayBox.P2PCloudMainActivity;
import com.tutk.kalaySmartHome.KalayBox.settings.AccountSetupActivity;
import com.tutk.smarthome.R;

/** Write test case here */
public class TestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "Test";
    /**
     * All five buttons are wired in onCreate with this activity as listener, so each click lands
     * in onClick and is told apart by view id.
     */
    private Button mBtnTestProvider,
                   mBtnStartTestMainAndService,
                   mBtnStartMainActivity,
                   mBtnStartAccountSetupActivity,
                   mBtnStartWelcomeActivity;
    
    /**
     * Shows the provider test outcome; onClick writes the fail text into it before every provider
     * run.
     */
    private TextView mTestResult;
    /**
     * Fixed account values written by testProviderAccess and compared field by field once the row
     * is read back from the provider.
     */
    private static final String TEST_ACCOUNT_NAME   = "test.user@mail.example";
    private static final String TEST_ACCOUNT_TOKEN  = "testuser";
    private static final String TEST_ACCOUNT_PASSWORD  = "qwer";
    private static final long   TEST_ACCOUNT_LOGIN_TIME = 999878;
    
    /**
     * Device values for step 2; permission and auto-backup are later compared through the inserted
     * object rather than through these constants directly.
     */
    private static final String TEST_DEVICE_UID     = "DVKAAX7CZ5FC8NPGY1X1";
    private static final String TEST_DEVICE_PASSWORD= "888888";
    private static final String TEST_DEVICE_NAME    = "MY_DEV";
    private static final long   TEST_DEVICE_LAST_CONNECT_TIME    = 19990987L;
    private static final int    TEST_DEVICE_PERMISSION= 0;
    private static final boolean TEST_DEVICE_AUTO_BACKUP    = false;

    /**
     * Compared with the timestamp of the cloud backup row after it is read back.
     */
    private static final long   TEST_CLOUD_BACKUP_LAST_BACKUP_TIME    = 36412302L;
    
    /**
     * File record values for step 5; the request time constant is written to both the
     * last-modified and the request timestamp fields.
     */
    private static final String TEST_FILE_TRANSMISSION_REMOTE_PATH  = "/User/remote/123.txt";
    private static final String TEST_FILE_TRANSMISSION_LOCAL_PATH  = "/User/local/123.txt";
    private static final long   TEST_FILE_TRANSMISSION_TYPE    = 2L;
    private static final int    TEST_FILE_TRANSMISSION_STATUS    = 1;
    private static final long   TEST_FILE_TRANSMISSION_TOTAL_SIZE    = 100;
    private static final long   TEST_FILE_TRANSMISSION_TRANSFERRED_SIZE    = 99;
    private static final long   TEST_FILE_TRANSMISSION_REQUEST_TIME    = 454123216;
    
    /**
     * Path and token passed to the SharedFile constructor, then compared with the read-back row.
     */
    private static final String TEST_SHARE_FILE_PATH = "/root/myHome";
    private static final String TEST_SHARE_FILE_FILE_TOKEN = "c9c600dbb8679f3b8e70436725ac96f4";
    
    /**
     * Camera values for step 6; all of them are compared against the read-back camera row.
     */
    private static final String TEST_CAMEAR_UID     = "ZCVGVDGHTRQSDFBFSSEG";
    private static final String TEST_CAMERA_PASSWORD= "000000";
    private static final String TEST_CAMRERA_RECORDING_PATH    = "/User/remote";
    private static final int TEST_CAMERA_RECORDING_TYPE         = 0;
    private static final int TEST_CAMERA_MAX_RECORDING_TIME     = 300;
    private static final boolean TEST_CAMERA_LOOP_RECORDING     = false;
    private static final int TEST_CAMERA_CHANNEL                = 98;
    private static final int TEST_CAMERA_QUALITY                = 8;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mTestResult = (TextView) findViewById(R.id.test_result);
        mTestResult.setText("Welcome to using test activity");
        
        // Each button gets its label in code, not from the layout, and its id must match a case in
        // onClick or clicks do nothing.
        mBtnTestProvider = (Button) findViewById(R.id.btn_test_provider);
        mBtnTestProvider.setOnClickListener(this);
        mBtnTestProvider.setText("Test provider(insert, query, update, delete)");

        mBtnStartTestMainAndService = (Button) findViewById(R.id.btn_test_start_test_main_and_service);
        mBtnStartTestMainAndService.setOnClickListener(this);
        mBtnStartTestMainAndService.setText("Test start TestMainActivity and Service");
        
        mBtnStartMainActivity = (Button) findViewById(R.id.btn_test_start_main_activity);
        mBtnStartMainActivity.setOnClickListener(this);
        mBtnStartMainActivity.setText("Test start main activity");
        
        mBtnStartAccountSetupActivity = (Button) findViewById(R.id.btn_test_start_account_setting_activity);
        mBtnStartAccountSetupActivity.setOnClickListener(this);
        mBtnStartAccountSetupActivity.setText("Test start account setup activity");
        
        mBtnStartWelcomeActivity = (Button) findViewById(R.id.btn_test_start_welcome_activity);
        mBtnStartWelcomeActivity.setOnClickListener(this);
        mBtnStartWelcomeActivity.setText("Test start welcome activity");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no matching case falls through the
        // switch silently.
        switch(v.getId()) {
            case R.id.btn_test_provider:
                // testProviderAccess logs its outcome and shows pass only when every step passes.
                mTestResult.setText("Test provider fail!!");
                testProviderAccess();        
                break;
            case R.id.btn_test_start_test_main_and_service:
            {
                // Each case opens its own block so the local Intent i can be declared again in the
                // next case.
                Intent i = new Intent(this, TestAPIActivity.class);
                startActivity(i);
            }
                break;
            case R.id.btn_test_start_main_activity:
            {
                Intent i = new Intent(this, P2PCloudMainActivity.class);
                startActivity(i);
            }
                break;
            case R.id.btn_test_start_account_setting_activity:
            {
                Intent i = new Intent(this, AccountSetupActivity.class);
                startActivity(i);
            }
                break;
            
            case R.id.btn_test_start_welcome_activity:
                break;
        }
    }

    /**
     * Runs six insert-and-verify steps in a fixed order and returns at the first failure, so rows
     * for later steps are never written. A save counts as failed when it returns a null Uri or
     * leaves mId at -1. Each read-back uses the id assigned by the save, so later steps depend on
     * the ids produced by earlier ones.
     */
    private void testProviderAccess()
    {
        //0. clean db
        Glog.I(TAG, "Before start test provider access, do clean db");
        // Removes all Account and Device rows left from earlier runs before inserting; the other
        // tables are not cleared by cleanDb.
        cleanDb();

        //1. Test insert account
        Glog.I(TAG, "Start test provider access");
        
        Glog.I(TAG, "1-1 Insert account start");
        P2PCloudContent.Account insertAccount = new P2PCloudContent.Account();
        insertAccount.mAccountName = TEST_ACCOUNT_NAME;
        insertAccount.mAccountToken= TEST_ACCOUNT_TOKEN;
        insertAccount.mPassword    = TEST_ACCOUNT_PASSWORD;
        insertAccount.mLastLoginTime= TEST_ACCOUNT_LOGIN_TIME;
        // The check below treats a null Uri or an mId still at -1 as a failed insert.
        Uri insertAccountUri = insertAccount.save(this);
        Glog.I(TAG, "1-1 Insert account, result uri=" + insertAccountUri + ", account id=" + insertAccount.mId);
        
        if(null == insertAccountUri || -1 == insertAccount.mId) {
            Glog.E(TAG, "1-1 Insert account end: fail");
            return;
        }
        
        Glog.I(TAG, "1-2 check Insert account");
        // Reads the row back by its new id, so the comparison covers what the provider stored
        // rather than the object held in memory.
        P2PCloudContent.Account queryAccount = P2PCloudContent.Account.restoreAccountWithId(this, insertAccount.mId);
        Glog.I(TAG, "1-2 check Insert account");
        if(TEST_ACCOUNT_NAME.equals(queryAccount.mAccountName)
           && TEST_ACCOUNT_TOKEN.equals(queryAccount.mAccountToken)
           && TEST_ACCOUNT_PASSWORD.equals(queryAccount.mPassword)
           && TEST_ACCOUNT_LOGIN_TIME == queryAccount.mLastLoginTime) {
            Glog.I(TAG, "1-2 check Insert account pass...");
        } else {
            Glog.E(TAG, "1-2 check Insert account fail...");
            return;
        }
    
        //2. insert device
        Glog.I(TAG, "2-1 Insert device start");
        P2PCloudContent.Device insertDevice = new P2PCloudContent.Device(TEST_DEVICE_UID);
        // The device row refers to the account just inserted, which is why step 1 must pass before
        // this one.
        insertDevice.mAccountId = insertAccount.mId;
        insertDevice.mDeviceName = TEST_DEVICE_NAME;
        insertDevice.mAdminPassword = TEST_DEVICE_PASSWORD;
        insertDevice.mPermission = TEST_DEVICE_PERMISSION;
        insertDevice.mAutoBackup = TEST_DEVICE_AUTO_BACKUP;
        insertDevice.mLastConnectedTime = TEST_DEVICE_LAST_CONNECT_TIME;
        Uri insertDeviceUri = insertDevice.save(this);
        Glog.I(TAG, "2-2 Insert device, result uri=" + insertDeviceUri + ", device id=" + insertDevice.mId);
        
        if(null == insertDeviceUri || -1 == insertDevice.mId) {
            Glog.E(TAG, "2-1 Insert account end: fail");
            return;
        }
        
        Glog.I(TAG, "2-2 check Insert device");
        P2PCloudContent.Device queryDevice = P2PCloudContent.Device.restoreDeviceWithId(this, insertDevice.mId);
        Glog.I(TAG, "2-2 check Insert device");
        // Account id, permission and auto-backup are compared with the inserted object; uid, name
        // and password with the constants.
        if(TEST_DEVICE_UID.equals(queryDevice.mUid)
            && insertDevice.mAccountId == queryDevice.mAccountId
            && TEST_DEVICE_NAME.equals(queryDevice.mDeviceName)
            && TEST_DEVICE_PASSWORD.equals(queryDevice.mAdminPassword)
            && insertDevice.mPermission == queryDevice.mPermission
            && insertDevice.mAutoBackup == queryDevice.mAutoBackup
            && insertDevice.mLastConnectedTime == queryDevice.mLastConnectedTime) {
            Glog.I(TAG, "2-2 check Insert device pass...");
        } else {
            Glog.E(TAG, "2-2 check device account fail...");
            return ;
        }
      
        //3. insert shared file
        Glog.I(TAG, "3-1 Insert share file start");
        // Shared file, cloud backup, file record and camera all take the device's row id, so each
        // depends on step 2 having passed.
        P2PCloudContent.SharedFile insertShareFile = new P2PCloudContent.SharedFile(insertDevice.mId, TEST_SHARE_FILE_PATH, TEST_SHARE_FILE_FILE_TOKEN);

        Uri insertShareFileUri = insertShareFile.save(this);
        Glog.I(TAG, "3-2 Insert share file, result uri=" + insertShareFileUri + ", share file id=" + insertShareFile.mId);
        
        if(null == insertShareFileUri || -1 == insertShareFile.mId) {
            Glog.E(TAG, "3-1 Insert share file end: fail");
            return;
        }
        
        Glog.I(TAG, "3-2 check Insert share file");
        P2PCloudContent.SharedFile queryShareFile = P2PCloudContent.SharedFile.restoreSharedFileWithId(this, insertShareFile.mId);
        Glog.I(TAG, "3-2 check Insert share file");
        if(TEST_SHARE_FILE_PATH.equals(queryShareFile.mPath)
            && TEST_SHARE_FILE_FILE_TOKEN.equals(queryShareFile.mFileToken)
            && queryShareFile.mDeviceId == insertShareFile.mDeviceId) {
            Glog.I(TAG, "3-2 check Insert shared-file pass...");
        } else {
            Glog.E(TAG, "3-2 check device shared-file fail...");
            return ;
        }

        //4. insert cloud backup
        Glog.I(TAG, "4-1 Insert cloud backup start");
        P2PCloudContent.CloudBackup insertCloudBackup = new P2PCloudContent.CloudBackup(insertDevice.mId);
        insertCloudBackup.mLastBackupTimeStamp = TEST_CLOUD_BACKUP_LAST_BACKUP_TIME;

        Uri insertCloudBackupUri = insertCloudBackup.save(this);
        Glog.I(TAG, "4-2 Insert cloud backup, result uri=" + insertCloudBackupUri + ", cloud backup id=" + insertCloudBackup.mId);
        if(null == insertCloudBackupUri || -1 == insertCloudBackup.mId) {
            Glog.E(TAG, "4-1 Insert cloud backup end: fail");
            return;
        }
        Glog.I(TAG, "4-2 check Insert cloud backup");
        P2PCloudContent.CloudBackup queryCloudBackup = P2PCloudContent.CloudBackup.restoreCloudBackupWithId(this, insertCloudBackup.mId);
        Glog.I(TAG, "4-2 check Insert cloud backup");

        // Besides the timestamp and device id, this check also confirms the read-back row carries
        // the same id.
        if(TEST_CLOUD_BACKUP_LAST_BACKUP_TIME == queryCloudBackup.mLastBackupTimeStamp
            && queryCloudBackup.mDeviceId == insertCloudBackup.mDeviceId
            && queryCloudBackup.mId == insertCloudBackup.mId) {
            Glog.I(TAG, "4-2 check Insert cloud backup pass...");
        } else {
            Glog.E(TAG, "4-2 check device cloud backup fail...");
            return ;
        }

        //5. insert FileTransmission
        Glog.I(TAG, "5-1 Insert FileTransmission start");
        // The constructor takes the device id, type and both paths; status, sizes and the two
        // timestamps are set on the object afterwards.
        P2PCloudContent.FileRecord insertFileTransmission = new P2PCloudContent.FileRecord(insertDevice.mId,
                TEST_FILE_TRANSMISSION_TYPE,
                TEST_FILE_TRANSMISSION_LOCAL_PATH,
                TEST_FILE_TRANSMISSION_REMOTE_PATH);
        insertFileTransmission.mStatus = TEST_FILE_TRANSMISSION_STATUS;
        insertFileTransmission.mTotalSize = TEST_FILE_TRANSMISSION_TOTAL_SIZE;
        insertFileTransmission.mTransferredSize = TEST_FILE_TRANSMISSION_TRANSFERRED_SIZE;
        insertFileTransmission.mLastModifiedTime = TEST_FILE_TRANSMISSION_REQUEST_TIME;
        insertFileTransmission.mRequestTimeStamp = TEST_FILE_TRANSMISSION_REQUEST_TIME;

        Uri insertFileTransmissionUri = insertFileTransmission.save(this);
        Glog.I(TAG, "5-2 Insert FileTransmission, result uri=" + insertFileTransmissionUri
                + ", share FileTransmission id=" + insertFileTransmission.mId);
        
        if(null == insertFileTransmissionUri || -1 == insertFileTransmission.mId) {
            Glog.E(TAG, "5-1 Insert FileTransmission end: fail");
            return;
        }
        
        Glog.I(TAG, "5-2 check Insert FileTransmission");
        P2PCloudContent.FileRecord queryFileTransmission = P2PCloudContent.FileRecord.restoreFileTransmissionWithId(this, insertFileTransmission.mId);
        Glog.I(TAG, "5-2 check Insert FileTransmission");
        // Compares ids, type, both paths, status and both timestamps of the read-back record.
        if(queryFileTransmission.mId == insertFileTransmission.mId
            && queryFileTransmission.mDeviceId == insertFileTransmission.mDeviceId
            && queryFileTransmission.mType == insertFileTransmission.mType
            && TEST_FILE_TRANSMISSION_LOCAL_PATH.equals(queryFileTransmission.mLocalPath)
            && TEST_FILE_TRANSMISSION_REMOTE_PATH.equals(queryFileTransmission.mRemotePath)
            && queryFileTransmission.mStatus == insertFileTransmission.mStatus       
            && queryFileTransmission.mLastModifiedTime == insertFileTransmission.mLastModifiedTime
            && queryFileTransmission.mRequestTimeStamp == insertFileTransmission.mRequestTimeStamp) {
            Glog.I(TAG, "5-2 check Insert FileTransmission pass...");
        } else {
            Glog.E(TAG, "5-2 check device FileTransmission fail...");
            return ;
        }
        
        //6. insert Camera
        Glog.I(TAG, "6-1 Insert Camera start");
        P2PCloudContent.Camera insertCamera = new P2PCloudContent.Camera(insertDevice.mId, TEST_CAMEAR_UID);
        insertCamera.mPassword = TEST_CAMERA_PASSWORD;
        insertCamera.mRecordingPath = TEST_CAMRERA_RECORDING_PATH;
        insertCamera.mRecordingType = TEST_CAMERA_RECORDING_TYPE;
        insertCamera.mMaxRecordingTime = TEST_CAMERA_MAX_RECORDING_TIME;
        insertCamera.mLoopRecording = TEST_CAMERA_LOOP_RECORDING;
        insertCamera.mChannel = TEST_CAMERA_CHANNEL;
        insertCamera.mQuality = TEST_CAMERA_QUALITY;

        Uri insertCameraUri = insertCamera.save(this);
        Glog.I(TAG, "6-2 Insert Camera, result uri=" + insertCameraUri
                + ", insertCamera.id=" + insertCamera.mId);
        
        if(null == insertCameraUri || -1 == insertCamera.mId) {
            Glog.E(TAG, "6-1 Insert Camera end: fail");
            return;
        }
        
        Glog.I(TAG, "6-2 check Insert Camera");
        P2PCloudContent.Camera queryCamera = P2PCloudContent.Camera.restoreCameraWithId(this, insertCamera.mId);
        Glog.I(TAG, "6-2 check Insert Camera");
        if(queryCamera.mId == insertCamera.mId
            && queryCamera.mDeviceId == insertCamera.mDeviceId
            && TEST_CAMEAR_UID.equals(queryCamera.mCameraUid)
            && TEST_CAMERA_PASSWORD.equals(queryCamera.mPassword)
            && TEST_CAMRERA_RECORDING_PATH.equals(queryCamera.mRecordingPath)
            && queryCamera.mRecordingType == TEST_CAMERA_RECORDING_TYPE       
            && TEST_CAMERA_MAX_RECORDING_TIME == queryCamera.mMaxRecordingTime
            && TEST_CAMERA_LOOP_RECORDING == queryCamera.mLoopRecording
            && TEST_CAMERA_CHANNEL == queryCamera.mChannel
            && TEST_CAMERA_QUALITY == queryCamera.mQuality) {
            Glog.I(TAG, "6-2 check Insert Camera pass...");
            // The only place the pass text is set; every earlier return leaves the fail text
            // written by onClick.
            mTestResult.setText("Test provider pass!!");
        } else {
            Glog.E(TAG, "6-2 check device Camera fail...");
            return ;
        }
    }
  
    /**
     * Deletes every Account row and then every Device row through the content resolver, one row
     * URI per id, logging each outcome.
     */
    private void cleanDb() {
        Glog.I(TAG, "start clean db");
        // Holds the delete count for the latest row; 0 means the provider removed nothing for that
        // id and is logged as a failure.
        int result = 0;
        ContentResolver contentResolver = getContentResolver();
        //1. delete all account
        Cursor c;
        
        // The loop reads the id from column 0, so ID_PROJECTION must put the id column first.
        c = contentResolver.query(P2PCloudContent.Account.CONTENT_URI, P2PCloudContent.ID_PROJECTION,
                null, null, null);
        if (c != null) {
            Glog.I(TAG, "Remove " + c.getCount() + " Accounts");
        }
        try {
            // moveToFirst is false on an empty table or null cursor, so nothing is deleted in that
            // case.
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    // Example: id 5 gives CONTENT_URI with /5 appended, so each delete targets a
                    // single row.
                    result = contentResolver.delete(ContentUris.withAppendedId(P2PCloudContent.Account.CONTENT_URI, id),
                            null, null);
                    if(0 == result) {
                        Glog.E(TAG, "clean Account(" + id + ") fail");
                    } else {
                        Glog.I(TAG, "clean Account(" + id + ") success");
                    }
                } while (c.moveToNext());
                
            }
        } finally {
            // The finally block closes the cursor even when a delete throws partway through the
            // loop.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        
        //2. delete all Device
        c = contentResolver.query(P2PCloudContent.Device.CONTENT_URI, P2PCloudContent.ID_PROJECTION,
                null, null, null);
        // Same pass for devices, reusing the cursor variable after the account cursor has been
        // closed.
        if (c != null) {
            Glog.I(TAG, "Remove " + c.getCount() + " Devices");
        }
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    result = contentResolver.delete(ContentUris.withAppendedId(P2PCloudContent.Device.CONTENT_URI, id),
                            null, null);
                    if(0 == result) {
                        Glog.E(TAG, "clean Device(" + id + ") fail");
                    } else {
                        Glog.I(TAG, "clean Device(" + id + ") success");
                    }
                } while (c.moveToNext());
                
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        
    }

}
