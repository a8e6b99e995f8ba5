/*
 * Immutable reply to a device request: the device id, a status code string and an error text.
 */
package com.tutk.device;

public class DeviceControlResult {

    public final long mDeviceId;
    public final String mStatusCode;
    public final String mError;

    public DeviceControlResult(long deviceId, String statuscode, String error) {
        mDeviceId = deviceId;
        mStatusCode = statuscode;
        mError = error;
    }

}
