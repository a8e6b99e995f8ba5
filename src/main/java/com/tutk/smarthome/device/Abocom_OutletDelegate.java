/*
 * Callback interface through which an Outlet_Abocom reports received IO control data and AV
 * channel status changes.
 */
package com.tutk.smarthome.device;

public interface Abocom_OutletDelegate {
    void didReceiveIOCtrlWithType(int nAvChannl, int nIOCtrlType, byte[] data,Outlet_Abocom SmartOutlet);
    void didChangeAvChannelStatus(int nAvChannl, int nAvStatus,Outlet_Abocom SmartOutlet);
}
