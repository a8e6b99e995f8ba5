package com.tutk.smarthome.dev.Accessory;

/**
 * What air conditioners add to the common accessory API: nothing yet.
 */
public interface SampoAirConditionerAPI {
}
