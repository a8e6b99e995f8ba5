/*
 * Builds every dialog of a remote file browser from one DialogFragment, picking the kind from an
 * integer stored in its arguments. Static factories put that type, and sometimes a device id or
 * loading text, in a new Bundle; onCreateDialog switches on it to build an AlertDialog or a bare
 * loading Dialog. Paths, file lists and message texts are read from the same Bundle under the
 * BUNDLE_KEY constants, which most factories do not fill in themselves. Button handlers pass the
 * user's choice to the hosting Activity, cast to Callback in onAttach. Name-entry dialogs stay
 * open on bad input by toggling the dialog's private mShowing flag through reflection in fieldSet.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.kalaySmartHome.KalayBox.imageload.util.CommonUtil;
import com.tutk.smarthome.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PCloudDialogFragment extends DialogFragment{

	/**
	 * Key for the dialog kind in the arguments Bundle; every factory writes it and onCreateDialog
	 * switches on it.
	 */
	private static final String DIALOG_TYPE = "dialog_type";
	
	/**
	 * Values stored under DIALOG_TYPE; each selects one case of the switch in onCreateDialog.
	 */
	public static final int DIALOG_CREATE_REMOTE_FOLDER = 0;
	public static final int DIALOG_ALERT_DETETE = 1;
	public static final int DIALOG_ALERT_MOVE_CONFLICT = 2;
	public static final int DIALOG_ALERT_EDIT_NAME = 3;
	public static final int DIALOG_ALERT_UPLOAD_SELECT = 4;
	public static final int DIALOG_ALERT_UPLOAD_FILE_EXIST = 5;
	public static final int DIALOG_ALERT_MOVE_FILE_EXIST = 6;
	public static final int DIALOG_ALERT_COPY_FILE_EXIST = 7;
	public static final int DIALOG_ALERT_OUT_OF_MEMORY_SPACE = 8;
	public static final int DIALOG_ALERT_GET_VERSION = 9;
	public static final int DIALOG_ALERT_GET_LOW_POWER = 10;
	public static final int DIALOG_ALERT_OTA_NO_NEW_VERSION = 11;
	public static final int DIALOG_ALERT_OTA_HAS_NEW_VERSION = 12;
	public static final int DIALOG_ALERT_FAT32_UPDATE_SIZE_LIMIT = 13;
	public static final int DIALOG_ALERT_GET_FW_UPLOAD = 14;
	public static final int DIALOG_ALERT_CANCEL_LOADING = 15;
	public static final int DIALOG_ALERT_DEVICE_CONNECTION = 100;
	public static final int DIALOG_ALERT_LOADING = 200;
	
	/**
	 * Keys for data read from the arguments Bundle in onCreateDialog or its click handlers. Reads
	 * of the string keys that pass a default fall back to a built-in message when the key is
	 * absent.
	 */
	public static final String BUNDLE_KEY_PATH = "P2PCloudDialogFragment.PATH";
	public static final String BUNDLE_KEY_FILELIST = "P2PCloudDialogFragment.FILELISE";
	public static final String BUNDLE_KEY_REMOTE_FILELIST = "P2PCloudDialogFragment.REMOTE_FILELISE";
	public static final String BUNDLE_KEY_FILE = "P2PCloudDialogFragment.FILE";
	public static final String BUNDLE_KEY_UPLOAD_FILE_EXIST_TYPE = "P2PCloudDialogFragment.UPLOAD_FILE_EXIST_TYPE";
	public static final String BUNDLE_KEY_UPLOAD_FILE_EXIST_TITLE = "P2PCloudDialogFragment.UPLOAD_FILE_EXIST_TITLE";
	public static final String BUNDLE_KEY_MOVE_FILE_EXIST_TITLE = "P2PCloudDialogFragment.MOVE_FILE_EXIST_TITLE";
	public static final String BUNDLE_KEY_COPY_FILE_EXIST_TITLE = "P2PCloudDialogFragment.COPY_FILE_EXIST_TITLE";
	public static final String BUNDLE_KEY_OUT_OF_MEMORY_SPACE_TITLE = "P2PCloudDialogFragment.OUT_OF_MEMORY_SPACE_TITLE";
	public static final String BUNDLE_KEY_FAT32_UPDATE_SIZE_LIMIT_TITLE = "P2PCloudDialogFragment.FAT32_UPDATE_SIZE_LIMIT_TITLE";
	public static final String BUNDLE_KEY_DEVICE_ID = "P2PCloudDialogFragment.DEVICE_ID";
	public static final String BUNDLE_KEY_VERSION = "P2PCloudDialogFragment.VERSION";
	public static final String BUNDLE_KEY_OTA_SOURCE = "P2PCloudDialogFragment.OTA_SOURCE";
	public static final String BUNDLE_KEY_OTA_CRC = "P2PCloudDialogFragment.OTA_CRC";
	public static final String BUNDLE_KEY_GET_FW_UPLOAD_TITLE = "P2PCloudDialogFragment.BUNDLE_KEY_GET_FW_UPLOAD_TITLE";
	public static final String BUNDLE_KEY_LOADING_INFO_TEXT = "P2PCloudDialogFragment.LOADING_INFO_TEXT";
	
	/**
	 * Upload source kinds. The file-exists dialog passes whatever int is stored under
	 * BUNDLE_KEY_UPLOAD_FILE_EXIST_TYPE to onRequestUploadFileExistReplace unchanged.
	 */
	public static final int DIALOG_UPLOAD_TYPE_IMAGE = 0;
	public static final int DIALOG_UPLOAD_TYPE_VIDEO = 1;
	public static final int DIALOG_UPLOAD_TYPE_OTHER = 2;
	public static final int DIALOG_UPLOAD_TYPE_SDCARD = 3;
	
	/**
	 * Set in onAttach to the hosting Activity. The create-folder button and the Back key listener
	 * test it for null before use.
	 */
	private Callback mCallback;
	/**
	 * Static, so it is shared by all instances: each factory overwrites it, and onResume sees the
	 * value from the most recent factory call, whichever dialog that call built. Only the
	 * three-argument LoadingProgressDialog can set it true.
	 */
	private static boolean mSet_Key_Listener=false;
	
	/**
	 * Implemented by the hosting Activity; each method matches a button or list item below. This
	 * class ignores the boolean results.
	 */
	public interface Callback{
		
		boolean	onRequestCreateNewFolder(String parentPath, String folderName);		
		boolean onRequestEditName(String parentPath, String oldName, String newName);			
		void onRequestRepeatedMoveFile();	
		void onRequestRepeatedCopyFile();
		void onRequestUploadFromLocalFile(String remotePath, List<FileInfo> remoteFileList);
		void onRequestUploadFromImage(String remotePath, List<FileInfo> remoteFileList);
		void onRequestUploadFromVideo(String remotePath);
		void onRequestUploadFromSDCard(String remotePath, List<FileInfo> remoteFileList);
		void onRequestUploadFileExistReplace(int type, String path, List<FileInfo> fileInfoList);
		boolean onRequestDeleteFile(String parentPath, List<FileInfo> fileInfoList);
		void onRequestUpdatePCXFirmware(String sourcePath, String crc);
		boolean onCancelDeviceConnected();		
		void onRequestDialogBackKey();	
		void onCancelDialogWait();
		void onCancelDialogBack();
		void onDialogDismiss();
		
	};
	
	/**
	 * The device id is later used in onCreateDialog to look up the device and put its name in the
	 * title.
	 */
	public static P2PCloudDialogFragment newConnectDeivceProgressDialog(long deviceId){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_DEVICE_CONNECTION);
		args.putLong(BUNDLE_KEY_DEVICE_ID, deviceId);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Same as the three-argument form with the Back key listener turned off.
	 */
	public static P2PCloudDialogFragment LoadingProgressDialog(long deviceId, String loadingInfo){
		return LoadingProgressDialog(deviceId,loadingInfo,false);
	}
	
	/**
	 * The flag is written to the static field, not to the Bundle, so it does not survive
	 * recreation of the fragment from saved state.
	 */
	public static P2PCloudDialogFragment LoadingProgressDialog(long deviceId, String loadingInfo, boolean Set_Key_Listener){
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_LOADING);
		args.putLong(BUNDLE_KEY_DEVICE_ID, deviceId);
		args.putString(BUNDLE_KEY_LOADING_INFO_TEXT, loadingInfo);
		mSet_Key_Listener=Set_Key_Listener;
		dialog.setArguments(args);
		dialog.setCancelable(true);
		return dialog;
	}
	
	/**
	 * onCreateDialog also reads BUNDLE_KEY_PATH and BUNDLE_KEY_REMOTE_FILELIST for this type; the
	 * caller adds them to getArguments().
	 */
	public static P2PCloudDialogFragment newCreateFolderDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_CREATE_REMOTE_FOLDER);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * For this type onCreateDialog reads BUNDLE_KEY_FILELIST as the files to delete and
	 * BUNDLE_KEY_PATH as their folder.
	 */
	public static P2PCloudDialogFragment newDeleteDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_DETETE);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * onCreateDialog dereferences the FileInfo under BUNDLE_KEY_FILE at once, so it must be added
	 * before the dialog is shown; BUNDLE_KEY_REMOTE_FILELIST supplies the names to check against.
	 */
	public static P2PCloudDialogFragment newEditDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_EDIT_NAME);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * The version text comes from BUNDLE_KEY_VERSION; without it the message is an empty string.
	 */
	public static P2PCloudDialogFragment getVersionDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_GET_VERSION);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * The chosen item is passed to the callback together with BUNDLE_KEY_PATH and
	 * BUNDLE_KEY_REMOTE_FILELIST.
	 */
	public static P2PCloudDialogFragment newSelectUploadItemDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_UPLOAD_SELECT);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Replace sends the int under BUNDLE_KEY_UPLOAD_FILE_EXIST_TYPE, the path and
	 * BUNDLE_KEY_FILELIST back through onRequestUploadFileExistReplace.
	 */
	public static P2PCloudDialogFragment UploadFileExistDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_UPLOAD_FILE_EXIST);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Message text may be overridden with BUNDLE_KEY_MOVE_FILE_EXIST_TITLE; Replace calls
	 * onRequestRepeatedMoveFile.
	 */
	public static P2PCloudDialogFragment MoveFileExistDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_MOVE_FILE_EXIST);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Message text may be overridden with BUNDLE_KEY_COPY_FILE_EXIST_TITLE; Replace calls
	 * onRequestRepeatedCopyFile.
	 */
	public static P2PCloudDialogFragment CopyFileExistDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_COPY_FILE_EXIST);
		dialog.setArguments(args);
		return dialog;
	}
		
	/**
	 * Information only: the single button just closes the dialog.
	 */
	public static P2PCloudDialogFragment OutOfMemorySpaceDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_OUT_OF_MEMORY_SPACE);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static P2PCloudDialogFragment FAT32UpdateSizeLimitDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_FAT32_UPDATE_SIZE_LIMIT);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static P2PCloudDialogFragment OTANoNewVersionDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_OTA_NO_NEW_VERSION);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Confirm passes BUNDLE_KEY_OTA_SOURCE and BUNDLE_KEY_OTA_CRC, each defaulting to an empty
	 * string, to onRequestUpdatePCXFirmware.
	 */
	public static P2PCloudDialogFragment OTAHasNewVersionDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_OTA_HAS_NEW_VERSION);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static P2PCloudDialogFragment OTAFWStatusDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_GET_FW_UPLOAD);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Continue calls onCancelDialogWait and Back calls onCancelDialogBack; both then close the
	 * dialog.
	 */
	public static P2PCloudDialogFragment CancelLoadingDialog(){
		mSet_Key_Listener=false;
		P2PCloudDialogFragment dialog = new P2PCloudDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE, DIALOG_ALERT_CANCEL_LOADING);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Every case except the loading one fills the builder and breaks to the shared create() at the
	 * end; the loading case returns its own Dialog directly.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		
		// Read once for all types and captured by the click handlers; null when the caller added
		// no path.
		final String mPath = getArguments().getString(BUNDLE_KEY_PATH);
		AlertDialog.Builder mAlertDialog = null;
		switch(getArguments().getInt(DIALOG_TYPE)){
		case DIALOG_CREATE_REMOTE_FOLDER:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			// Same key as mPath, read again under another name for the create-folder handler.
			final String path = getArguments().getString(BUNDLE_KEY_PATH);
			final List<FileInfo> mRemoteFileList = getArguments().getParcelableArrayList(BUNDLE_KEY_REMOTE_FILELIST);
			String title = getActivity().getText(R.string.action_create_new_folder).toString();
			final EditText mNameEdit = new EditText(getActivity());
			mAlertDialog.setView(mNameEdit);
			mAlertDialog.setTitle(title)
			.setPositiveButton(R.string.txtCreate, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {
					// Regex alternation of forbidden characters: a typographic left double quote,
					// *, :, a full-width colon, backslash, /, ?, a straight double quote, <, > and
					// |. find() succeeds if any one appears anywhere, so "a:b" is rejected.
					String limitEx="(\\“|\\*|\\:|\\：|\\\\|\\/|\\?|\\\"|\\<|\\>|\\|)";
					Pattern pattern=Pattern.compile(limitEx);  
					Matcher mMatcher=pattern.matcher(mNameEdit.getText().toString());
					// Appended to the error toast; the leading newline puts the listed characters
					// on their own line.
					String SpecialEx="\n\\/:*?\"<>|";
					
					if(mCallback != null){
						
						// Checks run in order: empty, forbidden character, existing name. The
						// first failure shows a toast and clears mShowing so the click does not
						// close the dialog, leaving the typed text for correction.
						if(mNameEdit.getText().toString().equals("")){
							fieldSet(dialog,true,false);							
							Toast.makeText(getActivity(), R.string.create_folder_error_code_folder_name_empty, Toast.LENGTH_SHORT).show();
						}else if(mMatcher.find()){
							fieldSet(dialog,true,false);
							String massage=getActivity().getString(R.string.edit_name_cannot_any_characters)+SpecialEx;
							Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
						}else if(Utils.isRemoteNameRepeatedFolder(mRemoteFileList, mNameEdit.getText().toString())>0){
							fieldSet(dialog,true,false);
							Toast.makeText(getActivity(), R.string.create_folder_error_code_folder_exist, Toast.LENGTH_SHORT).show();
						}else{
							// mShowing is set true before dismiss(), so the dialog closes on this
							// click.
							fieldSet(dialog,true,true);
							mCallback.onRequestCreateNewFolder(path,mNameEdit.getText().toString());
							dialog.dismiss();
						}
					}else{
						// Without a host callback nothing can be created, so the user is told and
						// the dialog closes.
						Toast.makeText(getActivity(), R.string.empty_callback_notify, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			})
			.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int whichButton) {
					// mShowing is set true before dismiss(), so Cancel closes the dialog.
					fieldSet(dialog,true,true);
					dialog.dismiss();
				}
			});		
			break;
		case DIALOG_ALERT_DETETE:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			// The files the delete applies to, passed unchanged to onRequestDeleteFile together
			// with the folder in mPath.
			final List<FileInfo> mfileInfoList = getArguments().getParcelableArrayList(BUNDLE_KEY_FILELIST);
			String dialogTitle = getActivity().getText(R.string.delete_dialog_delete_title).toString();			
			String fileText = getActivity().getText(R.string.delete_dialog_delete_file_text).toString();			
			mAlertDialog.setTitle(dialogTitle)
			.setMessage(fileText)
			.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {				
					mCallback.onRequestDeleteFile(mPath, mfileInfoList);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});		
			break;
		case DIALOG_ALERT_MOVE_CONFLICT:				
			break;
		case DIALOG_ALERT_EDIT_NAME:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			String editTitle = getActivity().getText(R.string.edit_dialog_edit_name_title).toString();
			final FileInfo mfileInfo= getArguments().getParcelable(BUNDLE_KEY_FILE);
			final List<FileInfo> remoteFileList = getArguments().getParcelableArrayList(BUNDLE_KEY_REMOTE_FILELIST);
			final EditText nameEdit = new EditText(getActivity());
			// Only the base name is editable: the old extension is added back for both the clash
			// check and the callback, so the extension cannot be changed here.
			nameEdit.setText(mfileInfo.getFileNameNotIncludeExtension());
			mAlertDialog.setView(nameEdit);
			mAlertDialog.setTitle(editTitle)
			.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {
					String limitEx="(\\“|\\*|\\:|\\：|\\\\|\\/|\\?|\\\"|\\<|\\>|\\|)";
					Pattern pattern=Pattern.compile(limitEx);
					Matcher mMatcher=pattern.matcher(nameEdit.getText().toString());
					String SpecialEx="\n\\/:*?\"<>|";
					
					
					if(nameEdit.getText().toString().equals("")){
						fieldSet(dialog,true,false);
						String massage = getActivity().getString(R.string.edit_name_error_code_file_name_empty);
						// A folder gets the folder wording of the empty-name error instead of the
						// file wording.
						if(mfileInfo.mIsDirectory){
							massage = getActivity().getString(R.string.create_folder_error_code_folder_name_empty);
						}							
						Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
					}else if(mMatcher.find()){
						fieldSet(dialog,true,false);
						String massage=getActivity().getString(R.string.edit_name_cannot_any_characters)+SpecialEx;
						Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
					}else if(Utils.isRemoteNameRepeatedFolder(remoteFileList, nameEdit.getText().toString()+mfileInfo.getExtension())>0){
						fieldSet(dialog,true,false);
						if(mfileInfo.mIsDirectory){
							Toast.makeText(getActivity(), R.string.create_folder_error_code_folder_exist, Toast.LENGTH_SHORT).show();							
						}else{
							Toast.makeText(getActivity(), R.string.create_folder_error_code_file_exist, Toast.LENGTH_SHORT).show();
						}
							
					}else{
						fieldSet(dialog,true,true);
						// Passes the old full name and the new full name, both with the same
						// extension.
						mCallback.onRequestEditName(mPath, mfileInfo.mFileName, nameEdit.getText().toString()+mfileInfo.getExtension());
						dialog.dismiss();
					}
				}
			})
			.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int whichButton) {
					fieldSet(dialog,true,true);
					dialog.dismiss();
				}
			});	
			break;
			
		case DIALOG_ALERT_UPLOAD_SELECT:				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			// The last entry of this array is the SD-card option; the list indexes 0 to 3 map to
			// image, video, local file and SD card.
			String[] Item= getActivity().getResources().getStringArray(R.array.select_upload_item);
			final List<FileInfo> mRemoteFileList2 = getArguments().getParcelableArrayList(BUNDLE_KEY_REMOTE_FILELIST);						
			final List<File> sdCardPathList = new ArrayList<File>();
			
			CommonUtil mCommonUtil = new CommonUtil();
			// Any storage entry not reported as internal counts as an SD card.
			List<CommonUtil.StorageInfo> storageList = mCommonUtil.getStorageList();
			
			boolean hasSDCard = false;
			for(int i=0;i<storageList.size();i++)
			{
				if(!storageList.get(i).isInternalStorage()){
					hasSDCard = true;
				}				
			}
			
			if(!hasSDCard){
				// Without external storage the last item (SD card) is dropped
				Item = CommonUtil.removeElements(Item,Item[Item.length-1]);
				mAlertDialog.setItems(Item, new DialogInterface.OnClickListener() {	            	
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    		
						switch(which){
						case 0:
							mCallback.onRequestUploadFromImage(mPath,mRemoteFileList2);
							break;
						case 1:
							mCallback.onRequestUploadFromVideo(mPath);
							break;
						case 2:
							mCallback.onRequestUploadFromLocalFile(mPath,mRemoteFileList2);
							break;
						default:
							break;
						}						
					}
				});
			}else{
				// With an SD card all four items are shown and index 3 sends the upload request
				// for the card.
				mAlertDialog.setItems(Item, new DialogInterface.OnClickListener() {	            	
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    		
						switch(which){
						case 0:
							mCallback.onRequestUploadFromImage(mPath,mRemoteFileList2);
							break;
						case 1:
							mCallback.onRequestUploadFromVideo(mPath);
							break;
						case 2:
							mCallback.onRequestUploadFromLocalFile(mPath,mRemoteFileList2);
							break;
						case 3:
							mCallback.onRequestUploadFromSDCard(mPath,mRemoteFileList2);
							break;
						default:
							break;
						}						
					}
				});
			}
			break;		
		case DIALOG_ALERT_UPLOAD_FILE_EXIST: 				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			final List<FileInfo> mfileInfoList2 = getArguments().getParcelableArrayList(BUNDLE_KEY_FILELIST);	
			// Read once when the dialog is built and captured for the Replace handler.
			final int mType = getArguments().getInt(BUNDLE_KEY_UPLOAD_FILE_EXIST_TYPE);
			// A message passed in the arguments replaces the default text shown when a single
			// folder already exists.
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_UPLOAD_FILE_EXIST_TITLE, getText(R.string.upload_error_code_one_folder_exist).toString()))
					.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCallback.onRequestUploadFileExistReplace(mType, mPath, mfileInfoList2);			                    
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {				                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_MOVE_FILE_EXIST:				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_MOVE_FILE_EXIST_TITLE, getText(R.string.move_error_code_one_file_exist).toString()))
					.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCallback.onRequestRepeatedMoveFile();			                    
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {				                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_COPY_FILE_EXIST:				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_COPY_FILE_EXIST_TITLE, getText(R.string.move_error_code_one_file_exist).toString()))
					.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCallback.onRequestRepeatedCopyFile();			                    
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {				                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_OUT_OF_MEMORY_SPACE:				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_OUT_OF_MEMORY_SPACE_TITLE, getText(R.string.copy_error_code_out_of_memory).toString()))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_FAT32_UPDATE_SIZE_LIMIT:				
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_FAT32_UPDATE_SIZE_LIMIT_TITLE, 
					getText(R.string.upload_error_code_file_size_must_be_less_than_4G).toString()))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_GET_VERSION:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setTitle(
					getText(R.string.device_setting_device_fw_version).toString());
			
			// Without a version in the arguments the message is an empty string.
			mAlertDialog.setMessage(getArguments().getString(BUNDLE_KEY_VERSION, ""))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_OTA_NO_NEW_VERSION:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getText(R.string.ota_version_is_the_latest).toString())
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							dialog.dismiss();
						}
					});
			break;
		case DIALOG_ALERT_OTA_HAS_NEW_VERSION:
			// The source path is captured when the dialog is built, while the CRC is read from the
			// arguments only when Confirm is pressed.
			final String mOTASource = getArguments().getString(BUNDLE_KEY_OTA_SOURCE, "");			
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getText(R.string.ota_updated_firmware_version).toString())
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							mCallback.onRequestUpdatePCXFirmware(mOTASource, getArguments().getString(BUNDLE_KEY_OTA_CRC, ""));
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {				                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_GET_FW_UPLOAD:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getArguments().getString(
					BUNDLE_KEY_GET_FW_UPLOAD_TITLE, getText(R.string.ota_error_massage_upgrade_firmware_success).toString()))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {					                    
							dialog.dismiss();
						}
					});	
			break;
		case DIALOG_ALERT_CANCEL_LOADING:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			mAlertDialog.setMessage(getText(R.string.cancel_loading_dialog_title).toString())
					.setPositiveButton(R.string.cancel_loading_dialog_continue, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCallback.onCancelDialogWait();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel_loading_dialog_back, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mCallback.onCancelDialogBack();
							dialog.dismiss();
						}
					});
			break;
		case DIALOG_ALERT_DEVICE_CONNECTION:
			mAlertDialog = new AlertDialog.Builder(getActivity());
			
			// The id from the factory is resolved to a stored device; when none is found the title
			// shows an empty name.
			final long deviceId = getArguments().getLong(BUNDLE_KEY_DEVICE_ID);
			final P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithId(getActivity(), deviceId);
			
			View progressView = getActivity().getLayoutInflater().inflate(R.layout.device_connecting_progress, null);						
			
			String connectingTitle = getActivity().getResources().getString(
					R.string.device_connecting_notify, device != null? device.mDeviceName : "");
			
			// The only button is labelled Cancel and just closes the dialog. Closing through a
			// button is a dismiss, not a cancel, so onCancel and onDialogDismiss are not reached
			// this way.
			mAlertDialog.setTitle(connectingTitle).setView(progressView)
			.setPositiveButton(R.string.action_cancel, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
			break;
		case DIALOG_ALERT_LOADING:
			Dialog dialog;
			// A plain Dialog with the loading style and layout, not an AlertDialog, so it has no
			// title or buttons.
			dialog = new Dialog(getActivity(), R.style.LoadingDialog);
			String loadingInfo = getArguments().getString(BUNDLE_KEY_LOADING_INFO_TEXT);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.loading_progress, null);
			dialog.setContentView(view);
			// When no text was passed, the layout's own text in the info view is kept.
			if (loadingInfo != null) {
				TextView info = (TextView) UiUtilities.getView(view, R.id.loading_info);
				info.setText(loadingInfo);
			}
			return dialog;
		default:
			break;
			
		}	
		// Every AlertDialog case ends here; the builder is created only now, after the case has
		// set its title, message, view and buttons.
		return mAlertDialog.create();
	}
   

	
	// Sets the dialog's private "mShowing" flag so a button click can keep the dialog open
	protected void fieldSet(final DialogInterface dialog, final boolean Accessible, boolean DialogSet) {
		
		try {	
				// The flag is looked up one class above the dialog's own class, which for an
				// AlertDialog is Dialog, where mShowing is declared. Dialog.dismiss() does nothing
				// while mShowing is false.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				// The field is private, so access must be allowed before it can be written.
				field.setAccessible(Accessible);
	
				field.set(dialog, DialogSet);
				// The click's own dismiss is already queued; once it has passed, the flag is true
				// again so that Back, Cancel and the fragment's teardown still close the dialog.
				if (!DialogSet) {
					// The Runnable goes on the current thread's message queue behind the dismiss
					// that the click already queued, so it runs only after that dismiss has been
					// skipped.
					new Handler().post(new Runnable() {
						public void run() {
							fieldSet(dialog, Accessible, true);
						}
					});
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting Activity does not implement Callback.
		mCallback = (Callback) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Installed on resume, once the dialog exists. The listener does not check the key action,
		// so it runs for both the key-down and key-up events of one Back press. Returning false
		// lets the normal Back handling go ahead, which cancels a cancelable dialog.
		if(mSet_Key_Listener){
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
		            	if(mCallback != null){
		            		mCallback.onRequestDialogBackKey();
		            	}
		            		
		        	}
					return false;
				}
			});	
		}		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached when the dialog is cancelled, for example by Back or a touch outside, not when a
		// button dismisses it.
		mCallback.onDialogDismiss();
	}
	
	
}
