package com.tutk.kalaySmartHome.KalayBox;

import com.tutk.IOTC.Packet;

public class RDTCTRLDEFs
{  
	public static final int RDT_FRAME_BEGIN = 1410499599;
	public static final int RDT_REMAIN_LENGTH = 5;
	public static final short RDT_FRAME_END = 0x4831;
	
	public static final int RDT_MODE_DOWNLOAD = 0x01;
	public static final int RDT_MODE_UPLOAD	  = 0x02;

	public static class RDT_REQ
	{
		int frmBegin;           // begin
		int length;             // total data length without this common header
		byte operation;         // requested operation
		int fileLength;         // The length of the file
		byte[] filePath;		// file path bytes
		short  frmEnd;          // Frame annotation
	
	    /*
	     * Serializes the request fields in little-endian order into a new buffer.
	     */
	    public static byte[] parseContent(int frmBegin, int length, byte Oper, int fileLength, byte[] filePath, short frmEnd) {
	    	
	    	
	    	// The fixed part takes 15 bytes: begin 4, length 4, operation 1, file length 4 and end
	    	// 2. For example, a 10-byte path gives a 25-byte buffer.
	    	byte[] nBuffer = new byte[15 + filePath.length];
            
            int pos = 0;
            // The field order here is the wire layout: begin, length, operation, file length,
            // path, end. Multi-byte values are little-endian.
            System.arraycopy(Packet.intToByteArray_Little(frmBegin),0 ,nBuffer, pos, 4); pos += 4;
            System.arraycopy(Packet.intToByteArray_Little(length),0 ,nBuffer, pos, 4); pos += 4;
            nBuffer[pos] = Oper; pos += 1;
            System.arraycopy(Packet.intToByteArray_Little(fileLength),0 ,nBuffer, pos, 4); pos += 4;
            System.arraycopy(filePath, 0, nBuffer, pos, filePath.length);pos += filePath.length;
            // After this step pos equals nBuffer.length, so the buffer is filled exactly.
            System.arraycopy(Packet.shortToByteArray_Little(frmEnd),0 ,nBuffer, pos, 2); pos += 2;
    
	        return nBuffer;
	    }
	}
	
	public static class RDT_RESP
	{
		/**
		 * These fields are static, so all readers share one copy. Each fillContent call overwrites
		 * the last response.
		 */
		public static int frmBegin;       // begin
		public static int length;			// total data length without this common header
		public static byte   status;        // operation status
		public static int channelId;            // channel ID
		public static short frmEnd;         // Frame annotation

		/*
		 * Reads the response fields from a little-endian buffer.
		 */
	    public static void fillContent(byte[] pBuff) {
			
	    	// pBuff must hold at least 15 bytes. channelId sits at offset 9, right after the
	    	// one-byte status, and frmEnd occupies bytes 13 and 14.
	    	frmBegin = Packet.byteArrayToInt_Little(pBuff,0);
	    	length = Packet.byteArrayToInt_Little(pBuff,4);
	    	status = pBuff[8];
	    	channelId = Packet.byteArrayToInt_Little(pBuff,9);
			frmEnd = Packet.byteArrayToShort_Little(pBuff,13);	    	
	    }
	}
}
