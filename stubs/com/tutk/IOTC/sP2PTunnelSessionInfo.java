/* Stand-in for the device SDK's tunnel session information (com.tutk.IOTC, not served); the app
 * uses it only as a type. */
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
}
