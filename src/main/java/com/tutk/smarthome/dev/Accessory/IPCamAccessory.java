package com.tutk.smarthome.dev.Accessory;

/**
 * An IP camera that a group lists: it has no functions over the gateway.
 */
public class IPCamAccessory extends AccessoryBase {
}
