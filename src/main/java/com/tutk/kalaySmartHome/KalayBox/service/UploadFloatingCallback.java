/*
 * Declares click, cancel and delete events for the floating view; delete receives two image views
 * and the WindowManager.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.view.WindowManager;
import android.widget.ImageView;

public interface UploadFloatingCallback {
    void onUploadFloatingClick();
    void onUploadFloatingCancel();
	void onUploadFloatingDelete(ImageView X_Green, ImageView X_Red, WindowManager mWindowsManager);
}
