package appteam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi as the add-device screens need it: turning it on, the network in use and its
 * security, scanning, and leaving a device's access point.
 */
public class WifiAdmin {

	private final WifiManager wifi;
	private final ConnectivityManager connectivity;

	public WifiAdmin(Context context) {
		wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void openWifi() {
		if (!wifi.isWifiEnabled())
			wifi.setWifiEnabled(true);
	}

	/** Whether the phone is on a Wi-Fi network now. */
	public boolean isWifi() {
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The network's name, in quotes as Android gives it. */
	public String getSSID() {
		return wifi.getConnectionInfo().getSSID();
	}

	/** The security the last scan saw for this network (for example "[WPA2-PSK-CCMP][ESS]"), or "" when unseen. */
	public String getEncType(String ssid) {
		for (ScanResult result : wifi.getScanResults())
			if (ssid.equals(result.SSID))
				return result.capabilities;
		return "";
	}

	public void startScan() {
		wifi.startScan();
	}

	/** Stops the phone from using a saved network, such as a device's access point after setting it up. */
	public void disableNetwork(String ssid) {
		// The saved networks are null while Wi-Fi is off.
		java.util.List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
		for (WifiConfiguration config : saved == null ? new java.util.ArrayList<WifiConfiguration>() : saved)
			if (("\"" + ssid + "\"").equals(config.SSID))
				wifi.disableNetwork(config.networkId);
	}
}
