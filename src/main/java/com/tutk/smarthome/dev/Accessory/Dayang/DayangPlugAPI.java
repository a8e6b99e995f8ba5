package com.tutk.smarthome.dev.Accessory.Dayang;

/**
 * What the Dayang plugs add to the common accessory API: nothing yet.
 */
public interface DayangPlugAPI {
}
