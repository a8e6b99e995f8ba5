/*
 * Listener told whether a file download was cancelled, plus the REST result.
 */
package com.tutk.device;

import com.tutk.device.apis.DeviceRestfulAPIs;

public interface CancelDownloadCallback {
    void onCancelDownloadFile(boolean isCancelled, DeviceRestfulAPIs result);
}
