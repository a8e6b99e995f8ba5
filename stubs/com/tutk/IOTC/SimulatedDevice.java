/*
 * Stand-in, not the device SDK: one device of the simulated network that the IOTC, RDT and tunnel
 * stand-ins route to, as declared in devices.json. A kind (gateway, camera, box) extends it and
 * answers what the app sends; this base answers nothing. State changes stick while the process
 * runs.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SimulatedDevice {

	public final String uid;
	public final String kind;
	public final int classCode;
	public final String productName;
	public volatile String password;
	public volatile String firmware;
	/** The declaration in devices.json, for what a kind needs beyond the common fields. */
	protected final JSONObject conf;
	private volatile boolean online;

	public SimulatedDevice(JSONObject conf) {
		this.conf = conf;
		uid = conf.optString("uid");
		kind = conf.optString("kind");
		classCode = conf.optInt("classCode");
		productName = conf.optString("productName");
		password = conf.optString("password");
		firmware = conf.optString("firmware", "1.0.0");
		online = conf.optBoolean("online", true);
	}

	/** The firmware stand-in's data file (the file firmware.data names, or its own), which an upgrade installs from. */
	protected static JSONObject firmwareData() throws Exception {
		String path = System.getProperty("firmware.data");
		try (InputStream in = path != null ? new FileInputStream(path) : stubserver.FirmwareServer.class.getResourceAsStream("firmware.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public boolean isOnline() {
		return online;
	}

	/** Switching a device off drops its sessions, as a power cut would. */
	public void setOnline(boolean online) {
		this.online = online;
		if (!online)
			SimulatedNetwork.dropSessionsOf(this);
	}

	/** The IOTC session mode: 0 P2P, 1 relay, 2 LAN (the default). */
	public int sessionMode() {
		String mode = conf.optString("mode", "lan");
		return "p2p".equals(mode) ? 0 : "relay".equals(mode) ? 1 : 2;
	}

	/** Whether the device takes RDT channels; a camera speaks AV only. */
	protected boolean acceptsRdt() {
		return true;
	}

	/** A session to this device opens; a kind may start what it serves. */
	protected void onConnect() {
	}

	/** Bytes the app wrote on an RDT channel to this device; a kind answers through channel.send. */
	protected void onRdtData(SimulatedNetwork.RdtChannel channel, byte[] data) {
	}

	/** An app logged in on an AV channel of this device. */
	protected void onAvStart(Camera camera, int avChannel) {
	}

	/** An IO control the app sent on an AV channel; a kind answers through camera.deliver. */
	protected void onIOCtrl(Camera camera, int avChannel, int type, byte[] data) {
	}

	/** The picture an AV channel shows now, or null when it gives none. */
	protected Bitmap frame(int avChannel) {
		return null;
	}

	/** Where a tunnel to this device's remotePort lands, or null when nothing listens there. */
	protected InetSocketAddress tunnelTarget(int remotePort) {
		return null;
	}
}
