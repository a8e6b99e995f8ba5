package com.tutk.smarthome.dev.Accessory.Dayang;

/**
 * What the Dayang lights add to the common accessory API: nothing yet.
 */
public interface DayangLightingAPI {
}
