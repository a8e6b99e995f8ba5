/*
 * Single-method callback that hands a new List of FileInfo to its implementer.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import com.tutk.common.FileInfo;

import java.util.List;

public interface UploadObserverCallback {
    public void onUploadObserverNewListArray(List<FileInfo> listData);
}
