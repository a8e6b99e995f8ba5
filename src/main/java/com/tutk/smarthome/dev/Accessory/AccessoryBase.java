/*
 * Keeps the state every accessory kind shares and sends the commands common to all of them.
 * Incoming function values sit as raw bytes in functionStatus; values() finds one function and
 * decodes it through AccessoryFactory, while subclasses decode the rest into their own fields in
 * their editAccessory methods. Every outgoing command goes through iotcHACtrl, so setIotcHACtrl
 * must be called before any send method, or the call fails with NullPointerException. sendEdit
 * puts one function's values into a single command 28, and sendCMD27QueryFunction(int[]) asks for
 * several functions in one command 27.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * What every accessory has: its gateway UID, id, type, functions and their values, name, picture
 * and database key, and the commands common to all (query, rename, firmware upgrade). The
 * kind-specific API methods throw NoSuchMethodException unless a kind overrides them.
 */
public abstract class AccessoryBase implements Accessory {

	/**
	 * Gateway UID: passed as the target of every command this class sends, and compared by equals.
	 */
	protected String uid;
	/**
	 * Accessory id; copied, along with type, into each command 27 and 28 entry.
	 */
	protected int aid;
	protected AccessoryType type;
	protected int functionAmount;
	/**
	 * Filled outside this class; values() and the subclasses' editAccessory methods read it, so
	 * the list order decides which entry wins when one function appears twice.
	 */
	protected ArrayList<Function_Status> functionStatus = new ArrayList<Function_Status>();
	protected int status;
	protected IOTCHomeAutomationCtrl iotcHACtrl;
	private String name;
	private String avatorPath;
	/**
	 * -1 until setDatabasePrimaryKey stores a key.
	 */
	private long databasePrimaryKey = -1;

	public void setUID(String uid) {
		this.uid = uid;
	}

	public void setAID(int aid) {
		this.aid = aid;
	}

	public void setType(AccessoryType type) {
		this.type = type;
	}

	/** The name as a function value carries it: UTF-16LE, padded with zeros. */
	public void setName(byte[] name) {
		// Trailing zero padding decodes to NUL characters, so they are stripped: bytes 41 00 00 00
		// give "A\0" and then "A".
		this.name = new String(name, Charset.forName("UTF-16LE")).replace("\0", "");
	}

	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public int getAID() {
		return aid;
	}

	@Override
	public AccessoryType getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public long getDatabasePrimaryKey() {
		return databasePrimaryKey;
	}

	@Override
	public void setDatabasePrimaryKey(long primary_key) {
		databasePrimaryKey = primary_key;
	}

	@Override
	public IOTCHomeAutomationCtrl getIotcHACtrl() {
		return iotcHACtrl;
	}

	@Override
	public void setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl) {
		this.iotcHACtrl = iotcHACtrl;
	}

	/** The same accessory: same gateway UID, id and type. */
	@Override
	public boolean equals(Accessory accessory) {
		// Takes an Accessory, so Object.equals stays identity-based and hash collections do not
		// use this method; a null uid makes it false, even against the same object.
		return accessory != null && uid != null && uid.equals(accessory.getUID()) && aid == accessory.getAID() && type == accessory.getType();
	}

	@Override
	public String getAvatorPath() {
		return avatorPath;
	}

	@Override
	public void setAvatorPath(String path) {
		avatorPath = path;
	}

	@Override
	public int getFunctionAmount() {
		return functionAmount;
	}

	@Override
	public void setFunctionAmount(int functionAmount) {
		this.functionAmount = functionAmount;
	}

	@Override
	public ArrayList<Function_Status> getFunctionStatus() {
		return functionStatus;
	}

	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	/** Sends the name as function 254, one UTF-16 unit per value. */
	@Override
	public int setAccessoryName(String name) {
		// Each Java char becomes one value, so "Hi" sends 0x48 then 0x69, and a character outside
		// the Basic Multilingual Plane sends its two surrogate units.
		ArrayList<Short> values = new ArrayList<Short>();
		for (char c : name.toCharArray())
			values.add((short) c);
		return sendEdit(FUNCTION_CODE.TUTK_CMD_EDIT_Name, values);
	}

	/** Version values of function 249 (or 250) joined with dots; "0.0.0" before the gateway reports them. */
	@Override
	public String getFWVersion() {
		// Whichever of the two codes comes first in functionStatus is used.
		int[] values = values(FUNCTION_CODE.TUTK_CMD_GET_FW_VERSION, FUNCTION_CODE.TUTK_CMD_EDIT_FW_VERSION);
		if (values == null)
			return "0.0.0";
		StringBuilder version = new StringBuilder();
		// The dot goes before every value but the first: [1, 2, 3] gives "1.2.3", and an empty
		// array gives an empty string.
		for (int value : values)
			version.append(version.length() > 0 ? "." : "").append(value);
		return version.toString();
	}

	/** Function 251 (or 252): 1 while an upgrade is starting or running, else 0. */
	@Override
	public int getFWUpgradeStatus() {
		int[] values = values(FUNCTION_CODE.TUTK_CMD_GET_FW_UPGRADE, FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE);
		return values == null ? 0 : values[0];
	}

	@Override
	public int startFWUpgrade() {
		ArrayList<Short> values = new ArrayList<Short>();
		// Writes 1, the value getFWUpgradeStatus reports while an upgrade starts or runs, as the
		// only value of the function.
		values.add((short) 1);
		return sendEdit(FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE, values);
	}

	@Override
	public int sendCMD27QueryFunction() throws NoSuchMethodException {
		// Kinds override this with their own code list and call the int[] overload below.
		throw new NoSuchMethodException();
	}

	/** Asks the gateway for these functions of this accessory, in one command 27. */
	public int sendCMD27QueryFunction(int[] functionCodes) {
		// One entry per code, each with this accessory's aid and type, so five codes make one
		// command with five entries.
		_CMD_27_N_DataInfo[] query = new _CMD_27_N_DataInfo[functionCodes.length];
		for (int i = 0; i < functionCodes.length; i++)
			query[i] = new _CMD_27_N_DataInfo(aid, type, functionCodes[i]);
		return iotcHACtrl.hacmd_27QueryFunction(uid, query);
	}

	/** Sets one function of this accessory to these values, in one command 28. */
	protected int sendEdit(int functionCode, ArrayList<Short> values) {
		// Builds one data record whose value count is the list size; the values are copied into
		// the record, so the caller may reuse its list.
		AccessoryDataInfo info = new AccessoryDataInfo();
		info.nAID = aid;
		info.nAccessoryType = type;
		info.nFunctionCode = functionCode;
		info.nFunctionCodeAmount = values.size();
		info.pFunctionCodeInfo.addAll(values);
		ArrayList<AccessoryDataInfo> list = new ArrayList<AccessoryDataInfo>();
		list.add(info);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list);
	}

	/** The values of the first function with one of these codes, or null. */
	protected int[] values(int... codes) {
		// Scans in list order and, for each function, tries every code; entries with no bytes are
		// passed over. Returns the decoded values of the first match.
		for (Function_Status function : functionStatus)
			for (int code : codes)
				if (function.nFunctionCode == code && function._V_FCI != null)
					return AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(function);
		return null;
	}

	/**
	 * Every light method from here through sendEditColorHue is overridden by LightingAccessory,
	 * and the arm, mode and alarm methods by GatewayAccessory; accessories of other kinds get the
	 * exception.
	 */
	@Override
	public int getLightingOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setLightingOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void sendChangeLightingOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void sendChangeBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public float getHueAngle() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getSaturation() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void sendChangeColorSaturation(int saturation) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setColor(int color) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void sendEditColorHue(float hue) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void sendChangeSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public String getWatt() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public String getAmpere() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public String getVolt() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getTrigger() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getAlarm() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getSOS() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getPower() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setTriggeredTypeOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getArm() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setArm(int arm) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getLast_mode() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public void setLast_mode(int mode) throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}

	@Override
	public int getAlarming_Status() throws NoSuchMethodException {
		throw new NoSuchMethodException();
	}
}
