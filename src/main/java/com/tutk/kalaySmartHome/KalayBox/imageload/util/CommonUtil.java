package com.tutk.kalaySmartHome.KalayBox.imageload.util;

import android.os.Environment;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's storage for the box screens: its volumes (internal or removable), whether a
 * removable card is mounted, and the folder files are kept in.
 */
public class CommonUtil {

	/** A storage volume and whether it is the phone's own. */
	public static class StorageInfo {
		public final File path;
		private final boolean internal;

		StorageInfo(File path, boolean internal) {
			this.path = path;
			this.internal = internal;
		}

		public boolean isInternalStorage() {
			return internal;
		}
	}

	/** The external storage: removable storage counts as an SD card. */
	public List<StorageInfo> getStorageList() {
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		list.add(new StorageInfo(Environment.getExternalStorageDirectory(), !Environment.isExternalStorageRemovable()));
		return list;
	}

	/** The array without the entries equal to element. */
	public static String[] removeElements(String[] input, String element) {
		List<String> kept = new ArrayList<String>(Arrays.asList(input));
		kept.removeAll(Arrays.asList(element));
		return kept.toArray(new String[0]);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage when it is mounted, else the folder of the app's data. */
	public static String getRootFilePath() {
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" : Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
