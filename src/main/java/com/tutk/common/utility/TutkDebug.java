/*
 * Global, mutable logging switches: DEBUG_OUTPUT starts false, all the others start true, and any
 * code can flip them.
 */
package com.tutk.common.utility;

public class TutkDebug {
	public static boolean DEBUG_OUTPUT = false;
	public static boolean DEBUG_SERVICE = true;
	public static boolean DEBUG_TUNNAL = true;
	public static boolean DEBUG_APIS = true;
	public static boolean DEBUG_LIFECYCLE = true;
	public static boolean DEBUG_LOADER = true;
    public static boolean DEBUG_PARSER = true;
}
