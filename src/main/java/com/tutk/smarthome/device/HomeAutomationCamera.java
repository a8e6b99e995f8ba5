/*
 * Drives a MyCamera session for a smart home camera and turns its device information reply into a
 * dotted firmware version string. The constructor registers this object as the camera's IOTC
 * listener and then connects at once, so receiveIOCtrlData sees the replies to the requests that
 * connect sends. Other listeners can be added or removed through registerAVobserver and
 * unregisterAVobserver. All callbacks except receiveIOCtrlData are empty here.
 */
package com.tutk.smarthome.device;

import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.SmartDevBase;

public class HomeAutomationCamera extends SmartDevBase implements IRegisterIOTCListener {

	public static final String TAG = "HomeAutomationCamera";
	
    private String	camera_uid;
    private String  camera_name;
    private String  camera_acc;
    private String  camera_pwd;
    
    public MyCamera smartHomeCamera = null;

    /**
     * The UID and credentials are stored before connect runs, because connect reads mstrUid,
     * camera_acc and camera_pwd to open the session and start channel 0.
     */
    public HomeAutomationCamera(String name, String uid, String acc, String pwd) {
    	init();
    	smartHomeCamera = new MyCamera(name, uid, acc, pwd);
    	smartHomeCamera.registerIOTCListener(this);
    	mstrUid = uid;
    	mstrName = name;
    	camera_acc = acc;
    	camera_pwd = pwd;
    	
    	connect();
    }
    
    // ====== from SmartDevBase ======
    public void connect() {
    	connect(0);
    }
    
    /**
     * timeout_ms is not used; the session is opened by UID, channel 0 is started with the stored
     * account and password, and then four requests built by AVIOCTRLDEFs are sent on channel 0,
     * among them the device info request whose reply receiveIOCtrlData handles under type 817.
     */
    @Override
    public void connect(int timeout_ms) {
    	smartHomeCamera.connect(mstrUid);
    	smartHomeCamera.start(0, camera_acc, camera_pwd);
    	smartHomeCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    	smartHomeCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        smartHomeCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        smartHomeCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        smartHomeCamera.LastAudioMode = 1;
    }
    
    @Override
	public void disconnect() {
    	smartHomeCamera.disconnect();
	}
    // ==============================
    
    
    private String getVersion(int version)  {  
        // Splits the int into four bytes from most to least significant and joins them with dots,
        // masking each with 0xFF so bytes above 127 print unsigned; 0x01020A80 gives 1.2.10.128.
        byte[] bytVer = new byte[4];
        StringBuffer sb = new StringBuffer();
        
        bytVer[3] = (byte)version;
        bytVer[2] = (byte)(version>>>8);
        bytVer[1] = (byte)(version>>>16);
        bytVer[0] = (byte)(version>>>24);

        sb.append(bytVer[0] & 0xFF);
        sb.append('.');
        sb.append(bytVer[1] & 0xFF);
        sb.append('.');
        sb.append(bytVer[2] & 0xFF);
        sb.append('.');
        sb.append(bytVer[3] & 0xFF);
        return sb.toString();  
    }  
  
    
    public MyCamera getCamera() {
    	return smartHomeCamera;
    }
    public void registerAVobserver(IRegisterIOTCListener listener) {
        smartHomeCamera.registerIOTCListener(listener);
    }
    
    public void unregisterAVobserver(IRegisterIOTCListener listener) {
        smartHomeCamera.unregisterIOTCListener(listener);
    }
    
  
    /**
     * Sends the same device info request as connect and sendDevInfoREQ; the version update arrives
     * later through receiveIOCtrlData.
     */
    public void requestDeviceInfo() {
        smartHomeCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    public void startFWUpgrade(){
    	smartHomeCamera.sendIOCtrl(0, 2048, AVIOCTRLDEFs.SMsgAVIoctrlStartFWUpgradeReq.parseContent(0));
    }
    
    public void sendDevInfoREQ() {
        smartHomeCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    /**
     * Frame, session and channel callbacks are not used by this class and do nothing.
     */
    @Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		;
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		;
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		case 817:
	    	// The version is read as four bytes at offset 32, so replies of 36 bytes or fewer are
	    	// skipped and the stored version stays unchanged.
	    	if(data.length <= 36) 
	    		break;
	    	
	    	// firmware version is a little-endian int at offset 32 of the device info response
	    	int Firmware 			= Packet.byteArrayToInt_Little(data, 32);
	    	// A version of 0, or a negative one whose top byte is 128 or more, is not stored.
	    	if (Firmware > 0) {
	    		this.setFWVersion(this.getVersion(Firmware));
	    	}
	    	
	    	break;
	    default:
	    	break;
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		;
	}
}
