/*
 * Tests TUTK_Gateway and IOTCHomeAutomationCtrl against a simulated IOTC network. Gateways are
 * saved to the database, rebuilt from it through SmartDevFactory and then driven one command at a
 * time while the simulated device answers. Each listener callback the tests care about becomes an
 * Object[] whose first element names its kind, and that array is queued in events. next idles the
 * main looper, where the controller reports, until an event of the requested kind arrives,
 * dropping other events along the way. The tests cover the version, types, accessories, light and
 * arm settings, pairing, deletion, a sensor alarm, password and Wi-Fi settings, device queries and
 * an offline gateway.
 */
package com.tutk.smarthome.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tutk.IOTC.SimulatedGateway;
import com.tutk.IOTC.SimulatedNetwork;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.device.SmartDevFactory;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TUTK_GatewayTest {

	/**
	 * The blocking queue lets the test thread wait for callbacks with a timeout instead of
	 * spinning.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	/** The next event of this kind, idling the main looper, where the controller reports. */
	private Object[] next(String kind) throws InterruptedException {
		// One 10 s budget covers the whole wait, spent in 20 ms polls.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] event = events.poll(20, TimeUnit.MILLISECONDS);
			// Events of other kinds are dropped here, so a test has to wait for events in the
			// order they arrive or lose them.
			if (event != null && event[0].equals(kind))
				return event;
		}
		throw new AssertionError("no " + kind);
	}

	private final IRegisterSmartDevListener deviceListener = new IRegisterSmartDevListener() {
		public void connectionStatusChanged(String uid, DevConnStatus status, int errorCode) {
			// Status events keep the error code, which the offline test checks.
			events.add(new Object[] { "status", status, errorCode });
		}

		public void didCompleteReadData(String uid, int sid, int channel, int length, Object buffer) {
		}

		public void didCompleteWriteData(int ret, String uid, int sid, int channel, int length, Object buffer) {
		}

		public void didResponse_queryDevicePassword(String uid, short response) {
		}
	};

	private final IRegisterGatewaySensorListener sensorListener = new IRegisterGatewaySensorListener() {
		public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
			events.add(new Object[] { "types", allType });
		}

		public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessories, boolean isLast) {
			events.add(new Object[] { "accessories", paringStatus, accessories });
		}

		public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
			events.add(new Object[] { "deleted", aid });
		}

		public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] dataInfo, boolean isLast) {
			// Function replies are parsed into accessories as they arrive, so tests read typed
			// values from element 1.
			events.add(new Object[] { "functions", AccessoryFactory.parse_N_27_28_DataInfo(uid, amount, dataInfo) });
		}

		public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessories) {
		}

		public void receive_29_DevVer(String uid) {
			events.add(new Object[] { "version" });
		}

		public void receive_30_Device_Report(ArrayList<AccessoryDataInfo> report) {
			events.add(new Object[] { "report", report });
		}

		public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push) {
			events.add(new Object[] { "push", push });
		}

		public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> push) {
		}
	};

	private TUTK_Gateway gatewayFromDatabase(String uid, String password) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(context);
		// The gateway is saved first and then rebuilt from the class code and password read back,
		// so the database round trip is part of every gateway test.
		db.addSmartDevBase(uid, ClassCode.TUTKGateway, "Smart Gateway", "Home", password, 0, null);
		SmartDevBase device = SmartDevFactory.onStart_NewSmartDev(context, uid, ClassCode.map(db.getClassCodeByDeviceUId(uid)),
				db.getDevicePasswordByDeviceUID(uid), "Smart Gateway", "Home", 0, deviceListener);
		// The first status must be DevConnecting. Consuming it here leaves the connection's
		// outcome for each test to check.
		assertEquals(DevConnStatus.DevConnecting, next("status")[1]);
		return (TUTK_Gateway) device;
	}

	private Accessory[] accessories() throws InterruptedException {
		return (Accessory[]) next("accessories")[2];
	}

	@Test
	public void aGatewayFromTheDatabaseAnswersFromItsState() throws Exception {
		TUTK_Gateway gateway = gatewayFromDatabase("GWAY0000000000000001", "888888");
		// Setting the listener before waiting for DevConnected means the replies to the commands
		// below reach the queue.
		gateway.delegate_Gateway_Sensor = sensorListener;
		assertEquals(DevConnStatus.DevConnected, next("status")[1]);

		gateway.cmd29QueryDeviceVersionFunction();
		next("version");
		// The simulated gateway reports version 1.0.0.
		assertArrayEquals(new char[] { 1, 0, 0 }, gateway.mIotcHACtrl.devVer);

		gateway.cmdGetAllType();
		assertEquals(Arrays.asList(1, 2, 3, 11, 14), next("types")[1]);

		gateway.cmd31GetAllTypeandAccessoryItems();
		Accessory[] all = accessories();
		assertEquals(4, all.length);
		assertEquals(AccessoryType.LIGHT, all[1].getType());
		assertEquals("Hall light", all[1].getName());

		// a light's power and brightness, set and read back
		Accessory light = all[1];
		// The accessory sends through the gateway's controller, so it must be given that
		// controller before any command.
		light.setIotcHACtrl(gateway.mIotcHACtrl);
		light.sendChangeLightingOpenStatus(1);
		// Each setting is answered with a function reply. Waiting for that reply keeps it apart
		// from the read that follows.
		next("functions");
		light.sendChangeBrightness(70);
		next("functions");
		((com.tutk.smarthome.dev.Accessory.AccessoryBase) light).sendCMD27QueryFunction(new int[] { 1, 3 });
		Accessory[] read = (Accessory[]) next("functions")[1];
		assertEquals(1, read[0].getLightingOpenStatus());
		assertEquals(70, read[0].getBrightness());

		// arm the gateway
		gateway.cmd28SetArmAndmode(1, 2);
		// Arming is answered as a function reply that carries the arm state and mode just given.
		Accessory armed = ((Accessory[]) next("functions")[1])[0];
		assertEquals(1, armed.getArm());
		assertEquals(2, armed.getLast_mode());

		// pair the waiting door sensor, then delete it
		gateway.cmdAddAccessoryItems();
		Object[] paired = next("accessories");
		// The first pairing reports status 1 with the waiting door sensor at AID 4. A second
		// attempt reports status 5 instead.
		assertEquals(1, paired[1]);
		Accessory door = ((Accessory[]) paired[2])[0];
		assertEquals(AccessoryType.DOOR_SENSOR, door.getType());
		assertEquals(4, door.getAID());
		gateway.cmdAddAccessoryItems();
		assertEquals(5, next("accessories")[1]);
		// Deleting AID 4 reports that AID back, and listing door sensors afterwards yields null
		// rather than an empty array.
		gateway.cmd20DeleteAccessoryItems(1, new int[] { 4 });
		assertArrayEquals(new int[] { 4 }, (int[]) next("deleted")[1]);
		gateway.cmd24GetAllAccessory(AccessoryType.DOOR_SENSOR);
		assertEquals(null, accessories());

		// the motion sensor goes off
		((SimulatedGateway) SimulatedNetwork.device("GWAY0000000000000001")).trigger(3);
		AccessoryDataInfo report = ((List<AccessoryDataInfo>) next("report")[1]).get(0);
		assertEquals(3, report.nAID);
		assertEquals(5, report.nFunctionCode);
		assertEquals(1, report.pFunctionCodeInfo.get(0).intValue());
		assertEquals(1, ((List<AccessoryDevicePushDataInfo>) next("push")[1]).get(0).status);
	}

	@Test
	public void passwordAndWiFi() throws Exception {
		TUTK_Gateway gateway = gatewayFromDatabase("GWAY0000000000000001", "888888");
		final List<Object> wifi = new ArrayList<Object>();
		gateway.delegate_Gateway_Setting = new IRegisterGatewaySettingListener() {
			public void receiveGatewaySetting(String uid, CMDType operation, boolean ok) {
				events.add(new Object[] { "setting", operation, ok });
			}
		};
		gateway.delegate_Gateway_Wifi = new IRegisterGatewayWIFIListener() {
			public void receiveWiFilist(String uid, List<_11_Wifilist> list) {
				events.add(new Object[] { "wifiList", new ArrayList<_11_Wifilist>(list) });
			}

			public void receivesetWiFiResponse(String uid, short response) {
				events.add(new Object[] { "wifiSet", response });
			}

			public void receivesetGetWiFi(String uid, SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter.GetWifiParameter info) {
				// trim removes surrounding characters up to a space, such as NUL padding, from the
				// SSID.
				events.add(new Object[] { "wifi", new String(info.pSSID).trim() });
			}
		};
		assertEquals(DevConnStatus.DevConnected, next("status")[1]);

		gateway.cmd8ChangePassword("wrong", "123456");
		// A wrong old password is refused, and the reply reports ok as false.
		assertEquals(false, next("setting")[2]);
		gateway.cmd8ChangePassword("888888", "123456");
		Object[] changed = next("setting");
		assertEquals(CMDType.TYPE_8_CHANGE_PASSWORD, changed[1]);
		assertEquals(true, changed[2]);
		// The simulated device now holds the new password.
		assertEquals("123456", SimulatedNetwork.device("GWAY0000000000000001").password);

		gateway.cmd11GetWifiList();
		List<_11_Wifilist> list = (List<_11_Wifilist>) next("wifiList")[1];
		assertEquals("HomeNet", list.get(0).mSSID);
		assertEquals(80, list.get(0).nSignal);
		// Setting Nowhere answers 0 and setting Guest answers 1. cmd16 then reads Guest back as
		// the current SSID.
		gateway.cmd15NewSetWifi("Nowhere", "secret12");
		assertEquals((short) 0, next("wifiSet")[1]);
		gateway.cmd15NewSetWifi("Guest", "secret12");
		assertEquals((short) 1, next("wifiSet")[1]);
		gateway.cmd16GetWiFi();
		assertEquals("Guest", next("wifi")[1]);

		// Puts back 888888, the password the other tests connect with.
		gateway.cmd8ChangePassword("123456", "888888");
		assertEquals(true, next("setting")[2]);
	}

	private QueryDeviceObserver query = new QueryDeviceObserver() {
		public void queryDeviceTimeOut() {
			events.add(new Object[] { "timeout" });
		}

		public void queryDeviceCompleted(String productName, ClassCode classCode) {
			events.add(new Object[] { "found", productName, classCode });
		}

		public void queryDeviceFailed(int main, int sub) {
			events.add(new Object[] { "failed", main, sub });
		}

		public void queryDevicePasswordCompleted(String password, short response) {
			events.add(new Object[] { "password", response });
		}

		public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> wifiList, int setWiFiResponse) {
		}
	};

	@Test
	public void aQueryReportsClassNameAndWhetherThePasswordIsRight() throws Exception {
		// Each query uses a new controller. It reports the product name and class, then 1 or 0 for
		// whether the password is right.
		new IOTCHomeAutomationCtrl().queryDeviceClassCodeAndProdName("GWAY0000000000000001", "888888", 20, query);
		Object[] found = next("found");
		assertEquals("Smart Gateway", found[1]);
		assertEquals(ClassCode.TUTKGateway, found[2]);
		assertEquals((short) 1, next("password")[1]);

		new IOTCHomeAutomationCtrl().queryDeviceClassCodeAndProdName("GWAY0000000000000001", "000000", 20, query);
		assertEquals((short) 0, next("password")[1]);

		new IOTCHomeAutomationCtrl().queryDeviceClassCodeAndProdName("NOSUCHUID00000000000", "888888", 20, query);
		// An unknown UID fails with main code -1.
		assertEquals(-1, next("failed")[1]);
	}

	@Test
	public void aSwitchedOffGatewayEndsInAConnectionError() throws Exception {
		// The simulated network has this second gateway switched off.
		gatewayFromDatabase("GWAY0000000000000002", "888888");
		Object[] status = next("status");
		assertEquals(DevConnStatus.DevConntError, status[1]);
		// The error code comes from the simulated network as IOTC_ER_DEVICE_OFFLINE.
		assertEquals(SimulatedNetwork.IOTC_ER_DEVICE_OFFLINE, status[2]);
	}
}
