/*
 * Static helpers for hex and HmacMD5 encoding, UID validation against stored devices, dp/pixel
 * conversion and slash-separated path building and splitting. They also format sizes, check free
 * space and the FAT32 4 GiB limit against DiskInfo lists, count name clashes and query
 * connectivity. Space checks work in KB: available sizes are compared with byte counts divided by
 * 1024. Apart from constants nothing is kept, except the lookup cache that get() stores in a
 * view's tag.
 */
package com.tutk.common.utility;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.tutk.common.DiskInfo;
import com.tutk.common.FileInfo;
import com.tutk.common.provider.P2PCloudContent;

import java.io.File;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
	public static final int Base_SIZE_KB = 1024;
	/**
	 * Equals 1: passed as baseSize, it makes getFormattedFileSize read its input as bytes, while
	 * the default Base_SIZE_KB reads it as KB.
	 */
	public static final int BASE_SIZE_BT = 1024 / Base_SIZE_KB;
	public static final String FILE_SEPARATOR = "/";

	public static final int UID_CHECKER_CODE_PASS = 0;
	public static final int UID_CHECKER_CODE_INVALID_FORMAT = 1;
	public static final int UID_CHECKER_CODE_DUPLICATE_UID = 2;

	public static final int TYPE_NO_REPEAT = -1;
	public static final int TYPE_REPEAT_FILE = 0;
	public static final int TYPE_REPEAT_FOLDER = 1;
	public static final int TYPE_REPEAT_FOLDER_AND_FILE = 2;
	public static final int TYPE_REPEAT_FILES = 3;
	public static final int TYPE_REPEAT_FOLDERS = 4;

	public static final int UID_STRING_LENGTH = 20;
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first. The & 0xFF mask stops
	 * sign extension, so {0x0A, (byte)0xF3} gives "0af3". An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] chars = new char[2 * bytes.length];
	    for (int i = 0; i < bytes.length; ++i) {
	        chars[2 * i] = HEX_DIGITS[(bytes[i] & 0xFF) >>> 4];
	        chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
	    }
	    return new String(chars);
	}

	/**
	 * Only a UID that passes the format test reaches the database, so null or "abc" returns
	 * INVALID_FORMAT without a query. Lowercase letters fail the test. A well-formed UID already
	 * stored as a device returns DUPLICATE_UID; otherwise the result is PASS.
	 */
	public static int checkUIDString(Context context, String uid) {
		// UID 的規則 0-9和A-Z 共20碼
		int resultCode = UID_CHECKER_CODE_PASS;
		if (!TextUtils.isEmpty(uid) && uid.matches("[0-9A-Z]{" + UID_STRING_LENGTH + "}")) {
			P2PCloudContent.Device device = P2PCloudContent.Device.restoreDeviceWithUID(context, uid);
			if (device != null) {
				resultCode = UID_CHECKER_CODE_DUPLICATE_UID;
			}
		} else {
			resultCode = UID_CHECKER_CODE_INVALID_FORMAT;
		}

		return resultCode;
	}


	/**
	 * Scales by densityDpi / 160, and the float literal keeps the division fractional: at 480 dpi,
	 * 10 dp becomes 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);

		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);

		return dp;
	}

	/**
	 * Resolves the path under the external storage root, and mkdirs also creates missing parents.
	 * Returns false only when mkdirs fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Uri.encode escapes every character except letters, digits and the listed ones. Because '%',
	 * '/' and '?' are kept, existing escapes and URL structure survive, while a space becomes %20.
	 */
	public static String encodeUrl(String url) {
		return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
	}


	/**
	 * Key and value are converted with the platform default charset and the MAC is returned as 32
	 * lowercase hex characters. If the algorithm or key is rejected, the stack trace is printed
	 * and null is returned.
	 */
	public static String genHMacMD5(String key, String value) {  
        Mac sha256_HMAC;
        try {
        	sha256_HMAC = Mac.getInstance("HmacMD5");
	        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), sha256_HMAC.getAlgorithm());  
	        sha256_HMAC.init(secret_key);  
	       
	        return bytesToHex(sha256_HMAC.doFinal(value.getBytes()));  
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
        return null;
	} 

	/**
	 * Caches child lookups in a SparseArray kept in the view's tag, so repeat calls skip
	 * findViewById. The tag must be empty or hold that SparseArray, because any other object
	 * causes ClassCastException. A child that is not found is cached as null and searched again on
	 * the next call.
	 */
	public static <T extends View> T get(View view, int id) {
	    SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
	    if (viewHolder == null) {
	    	viewHolder = new SparseArray<View>();
	        view.setTag(viewHolder);
	    }
	    View childView = viewHolder.get(id);
	    if (childView == null) {
	        childView = view.findViewById(id);
	        viewHolder.put(id, childView);
	    }
	    return (T) childView;
	}


	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns the first DiskInfo whose mRemotePath equals the given path exactly. A null list or
	 * no match yields 0, not null.
	 */
	public static Long getDiskAvailableSize(List<DiskInfo> mDiskInfoList, String mRemotePath) {
		if (mDiskInfoList != null) {
			for (int indexOfDisk = 0; indexOfDisk < mDiskInfoList.size(); indexOfDisk++) {
				if (mRemotePath.equals(mDiskInfoList.get(indexOfDisk).mRemotePath)) {
					return mDiskInfoList.get(indexOfDisk).mAvailableSizeKb;
				}
			}
		}
		
		return (long) 0;
	}
	
	/**
	 * Uses the same search as getDiskAvailableSize; a null list or no match falls back to the NTFS
	 * constant.
	 */
	public static String getDiskFileSystem(List<DiskInfo> mDiskInfoList, String mRemotePath) {
		if (mDiskInfoList != null) {
			for (int indexOfDisk = 0; indexOfDisk < mDiskInfoList.size(); indexOfDisk++) {
				if (mRemotePath.equals(mDiskInfoList.get(indexOfDisk).mRemotePath)) {
					return mDiskInfoList.get(indexOfDisk).mFilesystem;
				}
			}
		}
		return DiskInfo.TYPE_FILE_SYSYTEM_NTFS;
	}

	/**
	 * "/a/b/c.txt" has its last slash before the end, so the slash is kept and the result is
	 * "/a/b/". "/a/b/" ends in a slash and gives "/a/b". "name" gives "". An empty string reaches
	 * substring(0, -1), which throws StringIndexOutOfBoundsException.
	 */
	public static String getFileDirectoryFromPath(String path) {
		String filePathWithoutTheFileName = "";
		if (path == null) {
			return filePathWithoutTheFileName;
		} else {
			int lastIndexOfSlash = path.lastIndexOf(Utils.FILE_SEPARATOR);
			if (lastIndexOfSlash < path.length() - 1) { 
				// there is a file name after the last slash, keep the slash
				filePathWithoutTheFileName = path.substring(0, lastIndexOfSlash + 1);
			} else {
				filePathWithoutTheFileName = path.substring(0, lastIndexOfSlash);
			}
			return filePathWithoutTheFileName;
		}
	}

	/**
	 * split drops trailing empty strings, so "/a/b/" gives "b". "/" yields an empty array, and
	 * index -1 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getFileNameFromPath(String path) {
		String localName = "";
		if (path == null) {
			return localName;
		} else {
			String[] remotePathArrayStrings = path.split(Utils.FILE_SEPARATOR);
			localName = remotePathArrayStrings[remotePathArrayStrings.length - 1];
			return localName;
		}
	}

	/**
	 * ["a", "b"] gives "/a/b/", and an empty list gives "/".
	 */
	public static String getFilePathFromDirectoryList(List<String> directoryList) {
		StringBuilder stringBuilder = new StringBuilder(Utils.FILE_SEPARATOR);
		for (String string : directoryList) {
			stringBuilder.append(string);
			stringBuilder.append(Utils.FILE_SEPARATOR);
		}
		return stringBuilder.toString();
	}

	/**
	 * Works on a copy, so the caller's list is unchanged. ["x", "y"] with "Home" gives "/Home/y/",
	 * and an empty list gives "/".
	 */
	public static String getFilePathFromDirectoryList(List<String> directoryList, String rootDirectoryText) {
		List<String> convertList = new ArrayList<String>();
		if (!directoryList.isEmpty()) {
			convertList.addAll(directoryList);
			convertList.set(0, rootDirectoryText);
		}
		
		return getFilePathFromDirectoryList(convertList);
	}

	/**
	 * Same as getFilePathFromDirectoryList, but ends with appendedPath and no trailing slash:
	 * ["a"] and "f.txt" give "/a/f.txt".
	 */
	public static String getFilePathFromDirectoryListWithAppendedPath(List<String> directoryList, String appendedPath) {
		StringBuilder stringBuilder = new StringBuilder(Utils.FILE_SEPARATOR);
		for (String string : directoryList) {
			stringBuilder.append(string);
			stringBuilder.append(Utils.FILE_SEPARATOR);
		}
		stringBuilder.append(appendedPath);
		return stringBuilder.toString();
	}

	/**
	 * Unlike the two-argument overload there is no emptiness check, so an empty list makes set(0,
	 * ...) throw IndexOutOfBoundsException.
	 */
	public static String getFilePathFromDirectoryListWithAppendedPath(List<String> directoryList, String appendedPath, String rootDirectoryText) {
		List<String> convertList = new ArrayList<String>();
		convertList.addAll(directoryList);
		convertList.set(0, rootDirectoryText);
		
		return getFilePathFromDirectoryListWithAppendedPath(convertList, appendedPath);
	}

	/**
	 * Uses the default time zone and locale.
	 */
	public static String getFormatedTimeByMillis(long time) {
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
		String formatTime = formatter.format(date);
	
		return formatTime;
	}

	public static String getFormattedFileSize(long fileSize, boolean isAddUnit) {
		return getFormattedFileSize(fileSize, isAddUnit, Base_SIZE_KB);
	}
	
	
	/**
	 * Input of zero or less returns "0". Otherwise fileSize * baseSize in bytes picks a binary
	 * unit. KB and MB get one decimal through "#.0" in the default locale. GB and TB go through
	 * BigDecimal with two decimals, rounding mode 4 (half-up). For example, 1536 with baseSize 1
	 * gives "1.5 KB", and 3221225472 bytes give "3.00 GB".
	 */
	public static String getFormattedFileSize(long fileSize, boolean isAddUnit, int baseSize) {
		String fileSizeString = "0";
		if (fileSize > 0){
			long sizeInByte = fileSize * baseSize;
			DecimalFormat df = new DecimalFormat("#.0");
			// Without a unit this branch uses Double.toString, so 512 bytes gives "512.0".
			if (sizeInByte >= 0 && sizeInByte < 1024) {
				if (isAddUnit) {
					fileSizeString = Long.toString(sizeInByte) + " byte";
				} else {
					fileSizeString = Double.toString(sizeInByte);
				}
			} else if (sizeInByte >= 1024 && sizeInByte < 1024 * 1024) {
				fileSizeString  = df.format(sizeInByte / 1024f);
				if (isAddUnit) {
					fileSizeString += " KB";
				}
			} else if (sizeInByte >= 1024 * 1024 && sizeInByte < 1024 * 1024 * 1024) {
				fileSizeString = df.format(sizeInByte / (1024f * 1024f));
				if (isAddUnit) {
					fileSizeString += " MB";
				}
			} else if (sizeInByte >= 1024 * 1024 * 1024 && sizeInByte < 1024L * 1024 * 1024 * 1024) {
				double GBTime =  1024.0 * 1024.0 * 1024.0;
				String sizeInByteString = Long.toString(sizeInByte);
				BigDecimal kindSizeOfComputation, valueSizeOfComputation;
				kindSizeOfComputation = new BigDecimal(Double.valueOf(sizeInByteString).toString());
				valueSizeOfComputation = new BigDecimal(Double.valueOf(Double.toString(GBTime)).toString());
				fileSizeString = kindSizeOfComputation.divide(valueSizeOfComputation, 2, 4).toString();
				if (isAddUnit) {
					fileSizeString += " GB";
				}
			} else {
				double TBTime =  1024.0 * 1024.0 * 1024.0 * 1024.0;
				String sizeInByteString = Long.toString(sizeInByte);
				BigDecimal kindSizeOfComputation, valueSizeOfComputation;
				kindSizeOfComputation = new BigDecimal(Double.valueOf(sizeInByteString).toString());
				valueSizeOfComputation = new BigDecimal(Double.valueOf(Double.toString(TBTime)).toString());
				fileSizeString = kindSizeOfComputation.divide(valueSizeOfComputation, 2, 4).toString();
				if (isAddUnit) {
					fileSizeString += " TB";
				}
			}
		}
		return fileSizeString;
	}

	/**
	 * Only a 30-character string is reformatted: the pairs at offsets 6, 8, 16, 18, 26 and 28 are
	 * joined with colons. Null or any other length is returned unchanged.
	 */
	public static String getFormattedMacAddress(String macAddress) {
		StringBuilder stringBuilder = new StringBuilder();
		if (macAddress != null && macAddress.length() == 30) {
			stringBuilder.append(macAddress.substring(6,8)).append(':').append(macAddress.substring(8, 10)).append(':')
				.append(macAddress.substring(16, 18)).append(':').append(macAddress.substring(18, 20)).append(':')
				.append(macAddress.substring(26, 28)).append(':').append(macAddress.substring(28, 30));
			macAddress = stringBuilder.toString();
		}
		return macAddress;
	}
	
	/**
	 * Returns a new list holding, in order, the entries whose mFileType is 3.
	 */
	public static ArrayList<FileInfo> getImageList(List<FileInfo> fileList) {
		ArrayList<FileInfo> imageList = new ArrayList<FileInfo>();
		for (FileInfo fileInfo : fileList) {
			if (fileInfo.mFileType == 3) {
				imageList.add(fileInfo);
			}
		}
		
		return imageList;
	}

	/**
	 * Adds no slash at the start or end: ["sdcard", "DCIM"] gives "sdcard/DCIM", and an empty list
	 * gives "".
	 */
	public static String getLocalFilePathFromDirectoryList(List<String> directoryList) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < directoryList.size(); i++) {
			stringBuilder.append(directoryList.get(i));
			if (i + 1 < directoryList.size()) {
				stringBuilder.append(Utils.FILE_SEPARATOR);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * A connection still in progress counts as connected.
	 */
	public static boolean isConnectToNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Asks about the Wi-Fi network specifically, whether or not it is the active one.
	 */
	public static boolean isConnectWithWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A containment test, not a prefix match: mRemotePath may occur anywhere in mFileURL.
	 */
	public static boolean isCopySameDisk(FileInfo mFileInfo, String mRemotePath) {
		return (mFileInfo.mFileURL.indexOf(mRemotePath) != -1) ?
				true :
				false;
	}

	/**
	 * Stops at the first disk whose path matches. Only a FAT32 disk can give true, and only when
	 * the file is over 4 GiB.
	 */
	public static boolean isFAT32DiskUploadLimit(File mLocalFile, List<DiskInfo> mDiskInfoList, String mRemotePath) {
		boolean isFat32DiskUploadLimit = false;
		if (mDiskInfoList != null) {
			for (int indexOfDisk = 0; indexOfDisk < mDiskInfoList.size(); indexOfDisk++) {
				if (mRemotePath.equals(mDiskInfoList.get(indexOfDisk).mRemotePath)) {
					if (mDiskInfoList.get(indexOfDisk).mFilesystem.equals(DiskInfo.TYPE_FILE_SYSYTEM_FAT32)) {
						mLocalFile.length();

						// The (long) cast keeps the product long; in int arithmetic 4 * 1024 *
						// 1024 * 1024 overflows to 0.
						if (mLocalFile.length() > (long) 4 * 1024 * 1024 * 1024) {
							isFat32DiskUploadLimit = true;
						}
					}
					break;
				}
			}
		}

		return isFat32DiskUploadLimit;
	}

	/**
	 * Returns true as soon as any mSize exceeds 4 GiB, and only for the FAT32 constant.
	 */
	public static boolean isFAT32DiskUploadLimit(List<FileInfo> mFileInfoList, String mFilesystem) {			
		boolean isFat32DiskUploadLimit = false;
		if (mFilesystem.equals(DiskInfo.TYPE_FILE_SYSYTEM_FAT32)) {
			for (int indexOfFile = 0; indexOfFile < mFileInfoList.size(); indexOfFile++) {
				if (mFileInfoList.get(indexOfFile).mSize  > (long) 4 * 1024 * 1024 * 1024) {
					isFat32DiskUploadLimit  = true;
					break;
				}
			}
		}

		return isFat32DiskUploadLimit;
	}

	/**
	 * Compares in KB with truncation: 103000 bytes count as 100, so an available size of 100 is
	 * not out of space. A null size throws on unboxing.
	 */
	public static boolean isOutOfSpace(File localMediaFile, Long mAvailableSize){
		return (mAvailableSize < localMediaFile.length() / 1024) ?
				true : 
				false;
	}

	/**
	 * Truncation happens per file, so three 500-byte files sum to 0 KB.
	 */
	public static boolean isOutOfSpace(List<FileInfo> selectedList, Long mAvailableSize){
		long selectedListTotalLength = 0;
		boolean outOfSpace = false;

		for (int i = 0; i < selectedList.size(); i++) {
			selectedListTotalLength += selectedList.get(i).mSize / Utils.Base_SIZE_KB;
		}

		if (mAvailableSize < selectedListTotalLength)
			outOfSpace = true;

		return outOfSpace;
	}

	/**
	 * Uses the same per-file truncation, and File.length is 0 for a missing file.
	 */
	public static boolean isOutOfSpaceArray(List<File> selectedList, Long remoteDiskSize){
		long selectedListTotalLength = 0;
		boolean outOfSpace = false;

		for (int i = 0; i < selectedList.size(); i++) {
			selectedListTotalLength += selectedList.get(i).length() / 1024;
		}

		if (remoteDiskSize < selectedListTotalLength)
			outOfSpace = true;

		return outOfSpace;
	}

	public static int isRemoteNameRepeated(List<FileInfo> mFileInfoList, String mFilename) {
		return Utils.isRemoteNameRepeated(mFileInfoList, new String[] {mFilename});
	}

	/**
	 * Counts every pair of equal names, case-sensitively. ["a", "b"] against ["a", "a"] gives 2.
	 */
	public static int isRemoteNameRepeated(List<FileInfo> mFileInfoList, List<FileInfo> mLocalFileInfoList) {
		int isFilePathRepeated = 0;
		for (int indexOfLocalFileInfo = 0; indexOfLocalFileInfo < mFileInfoList.size(); indexOfLocalFileInfo++) {
			for (int indexOfRemoteFileInfo = 0; indexOfRemoteFileInfo < mLocalFileInfoList.size(); indexOfRemoteFileInfo++) {
				if (mFileInfoList.get(indexOfLocalFileInfo).mFileName.equals(mLocalFileInfoList.get(indexOfRemoteFileInfo).mFileName)) {
					isFilePathRepeated++;
				}
			}
		}
		return isFilePathRepeated;
	}

	/**
	 * Each local path is reduced to its last segment first, so "/x/y/photo.jpg" is compared as
	 * "photo.jpg".
	 */
	public static int isRemoteNameRepeated(List<FileInfo> mFileInfoList, String[] mLocalFileNameArray) {
		List<FileInfo> mLocalFileInfoList = new ArrayList<FileInfo>();
		for (String localFileName : mLocalFileNameArray) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.mFileName = Utils.getFileNameFromPath(localFileName);
			mLocalFileInfoList.add(fileInfo);
		}

		return isRemoteNameRepeated(mFileInfoList, mLocalFileInfoList);
	}

	/**
	 * The count is case-insensitive, using toLowerCase in the default locale.
	 */
	public static int isRemoteNameRepeatedFolder(List<FileInfo> mFileInfoList, String mLocalFolderName) {
		int isFilePathRepeated = 0;
		for (int indexOfRemoteFileInfo = 0; indexOfRemoteFileInfo < mFileInfoList.size(); indexOfRemoteFileInfo++) {
			if (mFileInfoList.get(indexOfRemoteFileInfo).mFileName.toLowerCase().equals(mLocalFolderName.toLowerCase())) {
				isFilePathRepeated++;
			}
		}
		return isFilePathRepeated;
	}
}
