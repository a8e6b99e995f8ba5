package com.tutk.smarthome.cmdtype;

/**
 * The protocol definition in force: BaseCommandDefine until a product sets its own.
 */
public class CommandSettings {

	private static BaseCommandDefine define = new BaseCommandDefine();

	public static BaseCommandDefine getDefine() {
		return define;
	}

	public static void setCustomCommand(BaseCommandDefine customDefine) {
		define = customDefine;
	}
}
