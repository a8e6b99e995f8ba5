package com.tutk.smarthome.device;

import com.tutk.smarthome.dev.SmartDevBase;

/**
 * An Abocom smart outlet: a device like any other as far as the app goes; its reports reach
 * an Abocom_OutletDelegate.
 */
public class Outlet_Abocom extends SmartDevBase {
}
