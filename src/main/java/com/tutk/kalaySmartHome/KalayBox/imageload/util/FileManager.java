/*
 * Builds the hidden temp folder path under the root storage path, adding a trailing slash only
 * when an SD card is present.
 */
package com.tutk.kalaySmartHome.KalayBox.imageload.util;

import com.tutk.kalaySmartHome.KalayBox.imageload.cache.ImageLoader;

public class FileManager {
	static String path = ImageLoader.FOLDER_NAME + "/.temp";
	
	public static String getSaveFilePath(){
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + path + "/" : CommonUtil.getRootFilePath() + path;
	}

}
