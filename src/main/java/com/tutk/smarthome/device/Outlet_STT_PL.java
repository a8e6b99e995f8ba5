package com.tutk.smarthome.device;

import com.tutk.smarthome.dev.SmartDevBase;

/**
 * An STT smart outlet (type A): a device like any other as far as the app goes.
 */
public class Outlet_STT_PL extends SmartDevBase {

	/**
	 * Told what the outlet at an address reports: its version (M), channel (R), current (I),
	 * voltage (V), watt (W), energy (E), power factor (P) and switch states (Y, S), its password
	 * check and a password change.
	 */
	public interface IRegisterSTT_PLOutletListener {
		void didResponse_M(String uid, byte address, byte[] version);

		void didResponse_R(String uid, byte address, byte channel);

		void didResponse_I(String uid, byte address, byte channel, float current);

		void didResponse_V(String uid, byte address, byte channel, float voltage);

		void didResponse_W(String uid, byte address, byte channel, float watt);

		void didResponse_E(String uid, byte address, byte channel, float energy);

		void didResponse_P(String uid, byte address, byte channel, float powerFactor);

		void didResponse_Y(String uid, byte address, boolean on);

		void didResponse_S(String uid, byte address, boolean on);

		void didResponse_queryDevicePasswordCompleted(String uid, short response);

		void didResponse_ChangePassword(String uid, String oldPassword, String newPassword, short response);
	}
}
