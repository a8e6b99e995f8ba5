/*
 * Stand-in for the device SDK's logger (com.tutk.Logger, not served): the members the app calls,
 * written through android.util.Log.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {

	public static void D(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void I(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void W(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	/** The bytes as decimal numbers, separated by spaces. */
	public static String getGianni_byte10String(byte[] data) {
		if (data == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(b);
		}
		return sb.toString();
	}
}
