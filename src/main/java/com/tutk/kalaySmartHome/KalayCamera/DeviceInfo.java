package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.Bitmap;

import com.tutk.smarthome.CustomCommand;

/**
 * A camera as the camera screens show it: its database row, ids, name, view account, connection
 * text, event settings and last picture.
 */
public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	/** One of the connstus_* texts. */
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	/** The 3x5 motion grid the camera reported (0x6012), or null before it did. */
	public byte[] eventGridStatus;
	public CustomCommand.SMsgAVIoctrlGetMailTaskResp mailTaskSettings = new CustomCommand.SMsgAVIoctrlGetMailTaskResp();
	public long lastEventTime;
	public boolean ShowTipsForFormatSDCard;

	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword, String status, int eventNotification, int channel, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channel;
		Snapshot = snapshot;
	}
}
