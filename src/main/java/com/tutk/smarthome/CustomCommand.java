/*
 * Builds and parses the byte payloads of vendor IOCTL commands for grid motion detection, mail
 * tasks, cruise mode and device naming. Each request class has a static parseContent that packs
 * its arguments into a fixed-size array at fixed offsets. Each response class has a static
 * parseContent that reads a received buffer back into its public fields. Integers are four bytes
 * each, converted with Packet.intToByteArray_Little and Packet.byteArrayToInt_Little. In the
 * IOTYPE constants, each request code is paired with a response code one higher.
 */
package com.tutk.smarthome;

import com.tutk.IOTC.Packet;

public class CustomCommand {
	public final static byte AVIOCTRL_CRUISEMODE_ALL = 2;
	public final static byte AVIOCTRL_CRUISEMODE_STOP = 3;

	// IOCTL user defined command
	public final static int IOTYPE_USER_IPCAM_GET_GRID_DETECTION_REQ	= 0x6011;
	public final static int IOTYPE_USER_IPCAM_GET_GRID_DETECTION_RESP	= 0x6012;
	public final static int IOTYPE_USER_IPCAM_SET_GRID_DETECTION_REQ	= 0x6013;
	public final static int IOTYPE_USER_IPCAM_SET_GRID_DETECTION_RESP	= 0x6014;
	public final static int IOTYPE_USER_IPCAM_GET_MAIL_TASK_REQ	= 0x6015;
	public final static int IOTYPE_USER_IPCAM_GET_MAIL_TASK_RESP	= 0x6016;
	public final static int IOTYPE_USER_IPCAM_SET_MAIL_TASK_REQ	= 0x6017;
	public final static int IOTYPE_USER_IPCAM_SET_MAIL_TASK_RESP = 0x6018;
	public final static int IOTYPE_USER_GET_CRUISEMODE_REQ = 0x6019;
	public final static int IOTYPE_USER_GET_CRUISEMODE_RESP = 0x601a;
	public final static int IOTYPE_USER_SET_DEVICE_NAME_REQ = 0x601b;
	public final static int IOTYPE_USER_SET_DEVICE_NAME_RESP = 0x601c;
	public final static int SET_RESULT_SUCCESS = 0;

    public static class SMsgAVIoctrlGetGridDetectionReq
    {
    	private byte[] reserved = new byte[4];
        public int channel;        

        /**
         * Returns 8 bytes: the channel at offsets 0-3, then four zero bytes at 4-7.
         */
        public static byte[] parseContent(int channel)
        {
            byte[] bResult = new byte[8];
            byte[] res = new byte[4];
            byte[] bCh = Packet.intToByteArray_Little(channel);

            System.arraycopy(bCh, 0, bResult, 0, 4);
            System.arraycopy(res, 0, bResult, 4, 4);

            return bResult;
        }
    };

    public static class SMsgAVIoctrlGetGridDetectionResp
    {
        public int channel;
        public byte[] gridStatus = new byte[15];

        /**
         * Expects buf to hold at least 19 bytes. The channel is read from bytes 0-3 and the 15
         * grid status bytes are copied from offsets 4-18.
         */
        public static SMsgAVIoctrlGetGridDetectionResp parseContent(byte[] buf)
        {        	
        	SMsgAVIoctrlGetGridDetectionResp result = new SMsgAVIoctrlGetGridDetectionResp();
        	result.channel = Packet.byteArrayToInt_Little(buf, 0);
        	System.arraycopy(buf, 4, result.gridStatus, 0, 15);
        	        	
            return result;
        }
    };

    public static class SMsgAVIoctrlSetGridDetectionReq
    {
        public int channel;
        public byte[] gridStatus = new byte[15];

        /**
         * Output is 19 bytes: the channel, then the first 15 bytes of gridStatus. gridStatus must
         * hold at least 15 bytes or System.arraycopy throws.
         */
        public static byte[] parseContent(int channel, byte[] gridStatus)
        {
            byte[] bResult = new byte[19];
            byte[] bCh = Packet.intToByteArray_Little(channel);

            System.arraycopy(bCh, 0, bResult, 0, 4);
        	System.arraycopy(gridStatus, 0, bResult, 4, 15);

            return bResult;
        }
    };

    public static class SMsgAVIoctrlSetGridDetectionResp
    {
        public int channel;
        public int result;

        /**
         * Reads the channel from bytes 0-3 and the result from bytes 4-7, so buf needs at least 8
         * bytes.
         */
        public static SMsgAVIoctrlSetGridDetectionResp parseContent(byte[] buf)
        {
        	SMsgAVIoctrlSetGridDetectionResp resq = new SMsgAVIoctrlSetGridDetectionResp();

        	resq.channel = Packet.byteArrayToInt_Little(buf, 0);
	        resq.result = Packet.byteArrayToInt_Little(buf, 4);
        	            	        	        	
            return resq;
        }
    };

    public static class SMsgAVIoctrlGetMailTaskReq
    {
        public int channel;
        public byte[] reserved = new byte[4];

        /**
         * Returns 8 bytes: the channel at 0-3. Bytes 4-7 stay zero from array initialization.
         */
        public static byte[] parseContent(int channel)
        {
            byte[] bResult = new byte[8];                      
            byte[] bCh = Packet.intToByteArray_Little(channel);

            System.arraycopy(bCh, 0, bResult, 0, 4);
        	
            return bResult;
        }
    };

    public static class SMsgAVIoctrlGetMailTaskResp
    {
    	public int channel;
    	public int interval;
        public byte[] mailAccount = new byte[64];
        public byte[] mailPassword = new byte[32];
        public byte[] sender = new byte[64];
        public byte[] receiver = new byte[64];
        public byte[] smtpServer = new byte[64];
        public int port;
        public byte mail_tls;
        public byte ssl;
        public byte authenticate;

        /**
         * Walks the same 303-byte layout that SMsgAVIoctrlSetMailTaskReq writes, advancing nOffset
         * by each field's width: 4+4+64+32+64+64+64+4 bytes, then three one-byte flags, so the
         * last read is buf[302]. Text fields are copied raw, including any zero padding.
         */
        public static SMsgAVIoctrlGetMailTaskResp parseContent(byte[] buf)
        {
        	SMsgAVIoctrlGetMailTaskResp resp = new SMsgAVIoctrlGetMailTaskResp();
        	int nOffset = 0;
        	
        	resp.channel = Packet.byteArrayToInt_Little(buf, nOffset);
        	nOffset += 4;
        	resp.interval = Packet.byteArrayToInt_Little(buf, nOffset);
        	nOffset += 4;
        	
        	System.arraycopy(buf, nOffset, resp.mailAccount, 0, 64);
        	nOffset += 64;
        	System.arraycopy(buf, nOffset, resp.mailPassword, 0, 32);
        	nOffset += 32;
        	System.arraycopy(buf, nOffset, resp.sender, 0, 64);
        	nOffset += 64;
        	System.arraycopy(buf, nOffset, resp.receiver, 0, 64);
        	nOffset += 64;
        	System.arraycopy(buf, nOffset, resp.smtpServer, 0, 64);
        	nOffset += 64;
        	resp.port = Packet.byteArrayToInt_Little(buf, nOffset);
        	nOffset += 4;
        	resp.mail_tls = buf[nOffset++];
        	resp.ssl = buf[nOffset++];
        	resp.authenticate = buf[nOffset++];
        	
            return resp;
        }
    };

    public static class SMsgAVIoctrlSetMailTaskReq
    {
    	/**
    	 * Fixed values written into every set request; only the arguments of parseContent vary.
    	 */
    	private static final int PORT = 465;
    	private static final byte MAIL_TLS = 1;
    	private static final byte SSL = 1;
    	private static final String SMTP_SERVER = "smtp.gmail.com";
    	private static final byte AUTHENTICATE = 1;
    	public int channel;
    	public int interval;
        public byte[] mailAccount = new byte[64];
        public byte[] mailPassword = new byte[32];
        public byte[] sender = new byte[64];
        public byte[] receiver = new byte[64];
        public byte[] smtpServer = new byte[64];
        public int port;
        public byte mail_tls;
        public byte ssl;
        public byte authenticate;

        /**
         * Packs 303 bytes: channel, interval, account (64), password (32), sender (64), receiver
         * (64), SMTP server (64), port, then the TLS, SSL and authenticate flags. Strings are
         * encoded with the platform default charset and cut to their slot width. Shorter strings
         * leave the rest of their slot zero, e.g. a 20-byte account fills bytes 8-27 and bytes
         * 28-71 stay zero.
         */
        public static byte[] parseContent(int channel, int interval,String account, String password, String mailSender, String mailReceiver)
        {
            byte[] bResult = new byte[303];
            byte[] bCh = Packet.intToByteArray_Little(channel);
            byte[] bInterval = Packet.intToByteArray_Little(interval);
            byte[] bPort =Packet.intToByteArray_Little(PORT);
            int nOffset = 0;

            // Source and destination offsets are both nOffset, which is still 0 here.
            System.arraycopy(bCh, nOffset, bResult, nOffset, 4);
            nOffset += 4;
            System.arraycopy(bInterval, 0, bResult, nOffset, 4);
            nOffset += 4;
            System.arraycopy(account.getBytes(), 0, bResult, nOffset, Math.min(account.getBytes().length, 64));
            nOffset += 64;
            System.arraycopy(password.getBytes(), 0, bResult, nOffset, Math.min(password.getBytes().length, 32));	
            nOffset += 32;
            System.arraycopy(mailSender.getBytes(), 0, bResult, nOffset, Math.min(mailSender.getBytes().length, 64));
            nOffset += 64;
            System.arraycopy(mailReceiver.getBytes(), 0, bResult, nOffset, Math.min(mailReceiver.getBytes().length, 64));
            nOffset += 64;
            System.arraycopy(SMTP_SERVER.getBytes(), 0, bResult, nOffset, SMTP_SERVER.getBytes().length);	
            // The offset always advances a full 64-byte slot, whatever the length of the server
            // string.
            nOffset += 64;
            System.arraycopy(bPort, 0, bResult, nOffset, 4);
            nOffset += 4;
            bResult[nOffset++] = MAIL_TLS;
            bResult[nOffset++] = SSL;
            bResult[nOffset++] = AUTHENTICATE;

            return bResult;
        }
    };

    public static class SMsgAVIoctrlSetMailTaskResp
    {
    	public int channel;
    	public int result;

        /**
         * Reads the channel from bytes 0-3 and the result from bytes 4-7; buf needs at least 8
         * bytes.
         */
        public static SMsgAVIoctrlSetMailTaskResp parseContent(byte[] buf)
        {
        	SMsgAVIoctrlSetMailTaskResp resq = new SMsgAVIoctrlSetMailTaskResp();

        	resq.channel = Packet.byteArrayToInt_Little(buf, 0);
	        resq.result = Packet.byteArrayToInt_Little(buf, 4);
        	            	        	        	
            return resq;
        }
    };

    public static class SMsgAVIoctrlGetCruiseModeReq
    {
        public int channel;
        public byte[] reserved = new byte[4];

        /**
         * Returns 8 bytes: the channel followed by four zero bytes.
         */
        public static byte[] parseContent(int channel)
        {
            byte[] bResult = new byte[8];
            byte[] res = new byte[4];
            byte[] bCh = Packet.intToByteArray_Little(channel);
            int nOffset = 0;

            System.arraycopy(bCh, nOffset, bResult, nOffset, 4);
            nOffset += 4;
        	System.arraycopy(res, 0, bResult, nOffset, 4);

            return bResult;
        }
    };

    public static class SMsgAVIoctrlGetCruiseModeResp
    {
        public int channel;
        public byte mode = 0;
        public byte[] reserved = new byte[3];

        /**
         * Returns null for a null buffer or one shorter than 8 bytes. Otherwise it reads the
         * channel from bytes 0-3 and the mode from byte 4, leaving bytes 5-7 unread.
         */
        public static SMsgAVIoctrlGetCruiseModeResp parseContent(byte[] buf)
        {
        	SMsgAVIoctrlGetCruiseModeResp resq = null;

        	if(buf != null && buf.length >= 8)
        	{
        		resq = new SMsgAVIoctrlGetCruiseModeResp();
        		int nOffset = 0;

				resq.channel = Packet.byteArrayToInt_Little(buf, nOffset);
				nOffset += 4;
				resq.mode = buf[nOffset];
        	}

            return resq;
        }
    };

    public static class SMsgAVIoctrlSetDeviceNameReq
    {
        public int channel;
        public byte[] name = new byte[128];

        /**
         * Returns 132 bytes: the channel at 0-3, then the name's default-charset bytes in a
         * 128-byte field zero-padded on the right.
         */
        public static byte[] parseContent(int chanel, String dev_name)
        {
            byte[] bResult = new byte[132];
            byte[] bCh = Packet.intToByteArray_Little(chanel);
            byte[] tmp = dev_name.getBytes();
            int nOffset = 0;

            byte[] result = new byte[128];
            System.arraycopy(tmp, 0, result, 0, tmp.length);
        	
        	System.arraycopy(bCh, 0, bResult, 0, 4);
        	nOffset += 4;
        	System.arraycopy(result, 0, bResult, nOffset, result.length);

            return bResult;
        }
    };

    public static class SMsgAVIoctrlSetDeviceNameResp
    {
        public int reserved = 0;
        public int channel;

        /**
         * Unlike the other responses, the first int goes into reserved and the channel comes from
         * bytes 4-7. Returns null when buf is null or shorter than 8 bytes.
         */
        public static SMsgAVIoctrlSetDeviceNameResp parseContent(byte[] buf)
        {
        	SMsgAVIoctrlSetDeviceNameResp resq = null;
        	
        	if(buf != null && buf.length >= 8)
        	{
        		resq = new SMsgAVIoctrlSetDeviceNameResp();
        		int nOffset = 0;
        		resq.reserved = Packet.byteArrayToInt_Little(buf, nOffset);
        		nOffset += 4;
        		resq.channel = Packet.byteArrayToInt_Little(buf, nOffset);
        	}	                	
            return resq;
        }
    };

}
