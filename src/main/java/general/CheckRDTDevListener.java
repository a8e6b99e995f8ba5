package general;

import com.tutk.smarthome.dev.ClassCode;

/**
 * Told how checking a device that speaks RDT (a gateway) ended: found, with its product name,
 * class, password answer (1 right, 0 wrong, -1 unreachable), Wi-Fi answer and protocol version; or
 * an error pair: (5566, 7788) not found, (5566, 7789) its access point can't be joined.
 */
public interface CheckRDTDevListener {
	void getRDTCheckingErr(int main, int sub, int timeout);

	void getRDTDeviceCompleted(String productName, ClassCode classCode, short passwordResponse, int wifiResponse, char[] devVer);
}
