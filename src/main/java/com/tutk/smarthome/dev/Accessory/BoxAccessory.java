package com.tutk.smarthome.dev.Accessory;

/**
 * A box that a group lists: it has no functions over the gateway.
 */
public class BoxAccessory extends AccessoryBase {
}
