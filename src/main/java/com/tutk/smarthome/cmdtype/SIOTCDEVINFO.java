package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.ClassCode;

/**
 * What is known of one device: its address and what the query chain learnt (class code, product
 * name, and the responses to authentication, password change and Wi-Fi setting).
 */
public class SIOTCDEVINFO {
	public String uid;
	public String ip;
	public short port;
	public ClassCode dev_class_code;
	public String dev_product_name;
	public String dev_password;
	public short dev_pass_response;
	public short dev_change_pass_response;
	public short dev_new_set_wifi_response;
	public boolean bAlreadyInDevList;
}
