/*
 * Drawer child entry linking a title to a stored device and its UID.
 */
package com.tutk.kalaySmartHome.KalayBox;

import com.tutk.common.provider.P2PCloudContent;

public class DrawerDeviceChildItem extends DrawerChildItem
{
    public P2PCloudContent.Device mDevice;

    public String mDeciceUID;

    public DrawerDeviceChildItem() {}
}
