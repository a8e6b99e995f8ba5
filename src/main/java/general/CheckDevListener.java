package general;

import com.tutk.kalaySmartHome.KalayCamera.MyCamera;

/**
 * Told how checking an IP camera ended: logged in (with the camera), or an error: -1 unknown,
 * -2 the check failed, -3 wrong password, -4 Wi-Fi not set, -5 no session, -6 the device's access
 * point can't be joined, -7 no channel, -8 no Wi-Fi list, -9 the network can't be reached.
 */
public interface CheckDevListener {
	void getCheckingErr(int result);

	void getConnected(MyCamera camera);
}
