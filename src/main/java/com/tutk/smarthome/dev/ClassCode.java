package com.tutk.smarthome.dev;

/**
 * Device class codes, as a device reports them (command 2) and as they are stored. Bit 0x8000
 * marks a fake device for UI tests.
 */
public enum ClassCode {
	UNKNOWN(0x0000),
	IP_Camera(0x03FF),
	BOX(0x03FE),
	TUTKGateway(0x00F4),
	SmartPowerStrip(0x00FF),
	SmartOutlet(0x00FE),
	SmartIRRemote(0x00FD),
	SmartOutlet_STT_TypeA(0x00FC),
	SmartOutlet_STT_TypeB(0x00FB),
	AbocomOutlet(0x00FA),
	Bilink4channelowerstrip(0x00F9),
	TUTK_Plug(0x00F0),
	TUTK_Light(0x00F1),
	TUTK_PIR(0x00EF),
	TUTK_Door(0x00EE),
	TUTK_Water(0x00ED),
	TUTK_Smoke(0x00EC),
	TUTK_Siren(0x00EB),
	TUTK_Gas(0x00EA),
	TUTK_Vibrate(0x00E9),
	Plug_1_Dayang(0x00D1),
	Plug_2_Dayang(0x00D2),
	Light_1_Dayang(0x00D3),
	Light_2_Dayang(0x00D4),
	PIR_1_Dayang(0x00D5),
	Door_1_Dayang(0x00D6),
	Sampo_AIR_CONDITIONER(0x00C1);

	private final int value;

	ClassCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The class with this code; UNKNOWN (never null) for a code that no class has. */
	public static ClassCode map(int value) {
		for (ClassCode code : values())
			if (code.value == value)
				return code;
		return UNKNOWN;
	}
}
