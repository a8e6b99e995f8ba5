/*
 * Progress callback that takes a step code plus a message; the constants are the step codes,
 * spaced by ten.
 */
package general;

public interface AddStatusCallback {
	public int STEP_LOG = 0;
	public int STEP_SCAN_WIFI = 10;
	public int STEP_CHECK_CLASSCODE = 20;
	public int STEP_CONNECT_DEVICE_AP = 30;
	public int STEP_RECHECK_CLASSCODE = 40;
	public int STEP_WAITING_DEVICE_REBOOT = 60;
	public int STEP_CONNECT_WIFI = 70;
	public int STEP_CONNECT_DEVICE_BY_WIFI = 80;
	public int STEP_ADD_TO_ACCOUNT = 90;	
	/**
	 * Declared last, but its value 50 falls between the recheck and reboot steps.
	 */
	public int STEP_CONNECT_DEVICE_BY_AP = 50;

	public void updateStatus(int step, String msg);
}
