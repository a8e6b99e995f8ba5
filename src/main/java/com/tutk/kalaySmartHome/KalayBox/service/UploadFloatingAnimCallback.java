/*
 * Callback that runs when the floating view's move animation set ends.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

public interface UploadFloatingAnimCallback {
    void onUploadFloatingMoveAnimOK();
}
