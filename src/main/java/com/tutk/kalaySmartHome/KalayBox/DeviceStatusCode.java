/*
 * Maps numeric device states, Wi-Fi signal levels and device result codes to drawables and
 * localized strings. It also builds the message shown when names in an update list clash with
 * names in a remote file list. Each method is a static lookup with no shared state. Unmatched
 * inputs fall back to a default icon, an empty string or null, depending on the method.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.Context;

import com.tutk.common.FileInfo;
import com.tutk.smarthome.R;

import java.util.List;

public class DeviceStatusCode
{
    /**
     * Classification states used by isRemoteNameRepeatedName; -1 means no clash was found.
     */
    public final static int TYPE_NO_REPEAT = -1;
    public final static int TYPE_REPEAT_FILE = 0;
    public final static int TYPE_REPEAT_FOLDER = 1;
    public final static int TYPE_REPEAT_FOLDER_AND_FILE = 2;
    public final static int TYPE_REPEAT_FILES = 3;
    public final static int TYPE_REPEAT_FOLDERS = 4;

    //Result Code
    public final static int RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD = 2002; //The password you supplied is wrong
    public final static int RESULT_CODE_DEVICE_INVALID_DESTINATION = 3001; //No storage device is detected
    public final static int RESULT_CODE_DEVICE_INVALID_FROM = 3002;
    public final static int RESULT_CODE_NETWORK_UNREARCHABLE = 1004;
    public final static int RESULT_CODE_SYSTEM_BUSY = 1005; //System Busy

    /**
     * Device states; getCameraResourceByStatus and getCameraTextByStatus switch on these same
     * values 1 to 4, written as literals.
     */
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_PASSWORD_ERROR = 3;
    public static final int STATUS_UNKNOW_ERROR = 4;

    public static final int WIFI_SIGNAL_HIGH_BOUNDARY = 70;
    public static final int WIFI_SIGNAL_MEDIUM_BOUNDARY = 50;
    public static final int WIFI_SIGNAL_LOW_BOUNDARY = 30;

    public static int getCameraResourceByStatus(int status)
    {
        // Any status outside 1 to 4 keeps the generic camera icon.
        int RecourseID = R.drawable.device_camera_ic;
        switch (status)
        {
            case 1:
                RecourseID = R.drawable.camera_online;
                break;

            case 2:
                RecourseID = R.drawable.camera_offline;
                break;

            case 3:
                RecourseID = R.drawable.camera_password_error;
                break;

            case 4:
                RecourseID = R.drawable.camera_unknow;
                break;
        }

        return RecourseID;
    }

    public static String getCameraTextByStatus(Context context, int status)
    {
        // Any status outside 1 to 4 returns this empty string rather than null.
        String _TextId = "";
        switch (status)
        {
            case 1:
                _TextId = context.getString(R.string.device_setting_camera_status_online);
                break;

            case 2:
                _TextId = context.getString(R.string.device_setting_camera_status_offline);
                break;

            case 3:
                _TextId = context.getString(R.string.device_setting_camera_status_error_password);
                break;

            case 4:
                _TextId = context.getString(R.string.device_setting_camera_status_unknow);
                break;
        }

        return _TextId;
    }

    /**
     * Examples: a signal of 30 or below, including negative values, gives low; 31 to 50 gives
     * medium; above 50 gives high.
     */
    public static final int getWifiResourceBySignal(int signal)
    {
        int resourceId = R.drawable.wifi_strength_low;

        if (signal <= WIFI_SIGNAL_LOW_BOUNDARY)
        {
            resourceId = R.drawable.wifi_strength_low;
        }
        else if (signal <= WIFI_SIGNAL_MEDIUM_BOUNDARY)
        {
            resourceId = R.drawable.wifi_strength_medium;
        }
        else
        {
            resourceId = R.drawable.wifi_strength_high;
        }

        return resourceId;
    }


    /**
     * Compares every remote name against every update name, ignoring case, and classifies each
     * match; returns null when nothing matches. Example: update folder Photos and files a.txt and
     * b.txt against remote photos, A.TXT and b.txt. The first match sets folder, the second turns
     * it into folder-and-file, and the third keeps that state but raises the file count to 2. The
     * result is the combined message with 1 folder and 2 files.
     */
    public static String isRemoteNameRepeatedName(Context mContext, List<FileInfo> mRemoteFileList, List<FileInfo> mUpdateFileList)
    {
        int Type = -1; // 0 = Repeat File, 1 = Repeat Folder, 2 = Repeat Folder and File, 3 = Repeat Files, 4 = Repeat Folders
        int FolderConut = 0;
        int FileCount = 0;
        for (int i = 0; i < mRemoteFileList.size(); i++)
        {
            // Every pair is tested, so a name appearing twice in the remote list counts twice for
            // one update entry.
            for (int j = 0; j < mUpdateFileList.size(); j++)
            {
                if (mRemoteFileList.get(i).mFileName.toLowerCase().equals(mUpdateFileList.get(j).mFileName.toLowerCase()))
                {
                    // The update entry's directory flag decides folder or file; the remote entry's
                    // own flag is not checked.
                    if (mUpdateFileList.get(j).mIsDirectory)
                    {
                        FolderConut++;

                        // Folder match: none becomes one folder, one folder becomes several, and
                        // any earlier file match makes it mixed; the mixed state never changes
                        // back.
                        if (Type == -1)
                            Type = TYPE_REPEAT_FOLDER;
                        else if (Type == TYPE_REPEAT_FOLDER)
                            Type = TYPE_REPEAT_FOLDERS;
                        else if (Type == TYPE_REPEAT_FILE || Type == TYPE_REPEAT_FILES)
                            Type = TYPE_REPEAT_FOLDER_AND_FILE;
                    }
                    else
                    {
                        FileCount++;

                        // File match mirrors the folder case: none becomes one file, one becomes
                        // several, and an earlier folder match makes it mixed.
                        if (Type == -1)
                            Type = TYPE_REPEAT_FILE;
                        else if (Type == TYPE_REPEAT_FILE)
                            Type = TYPE_REPEAT_FILES;
                        else if (Type == TYPE_REPEAT_FOLDER || Type == TYPE_REPEAT_FOLDERS)
                            Type = TYPE_REPEAT_FOLDER_AND_FILE;
                    }
                }
            }
        }

        String Massage = null;

        switch (Type)
        {
            case TYPE_REPEAT_FILE:
                Massage = mContext.getString(R.string.move_error_code_one_file_exist);
                break;

            case TYPE_REPEAT_FOLDER:
                Massage = mContext.getString(R.string.move_error_code_one_folder_exist);
                break;

            case TYPE_REPEAT_FILES:
                Massage = mContext.getString(R.string.move_error_code_file_exist);
                break;

            case TYPE_REPEAT_FOLDERS:
                Massage = mContext.getString(R.string.move_error_code_folder_exist);
                break;

            case TYPE_REPEAT_FOLDER_AND_FILE:
                // Each count uses the singular string unless it exceeds 1, then the plural string;
                // both pieces then fill the folder-and-file format.
                String folder = FolderConut + mContext.getString(R.string.move_error_code_folder);
                String file = FileCount + mContext.getString(R.string.move_error_code_file);

                if (FolderConut > 1)
                    folder = FolderConut + mContext.getString(R.string.move_error_code_folders);
                if (FileCount > 1)
                    file = FileCount + mContext.getString(R.string.move_error_code_files);

                Massage = String.format(mContext.getString(R.string.move_error_code_folder_and_file_exist), folder, file);
                break;

            case TYPE_NO_REPEAT:
                Massage = null;
                break;
        }

        return Massage;
    }

    /**
     * Unknown codes return null; codes 3002 and 1004 share the same not-connected message.
     */
    public static String resultErrorCord(Context mContext, int ErrorCode)
    {
        String reaultString = null;

        switch (ErrorCode)
        {
            case RESULT_CODE_DEVICE_INVALID_BOX_PASSWORD:
                reaultString = mContext.getString(R.string.result_error_code_password_error);
                break;

            case RESULT_CODE_DEVICE_INVALID_DESTINATION:
                reaultString = mContext.getString(R.string.result_error_code_No_storage_device_detected);
                break;

            case RESULT_CODE_DEVICE_INVALID_FROM:
                reaultString = mContext.getString(R.string.result_error_code_password_error_not_connected);
                break;

            case RESULT_CODE_NETWORK_UNREARCHABLE:
                reaultString = mContext.getString(R.string.result_error_code_password_error_not_connected);
                break;

            case RESULT_CODE_SYSTEM_BUSY:
                reaultString = mContext.getString(R.string.result_error_code_System_overloaded);
                break;

        }

        return reaultString;
    }
}
