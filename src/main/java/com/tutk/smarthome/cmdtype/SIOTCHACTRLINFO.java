package com.tutk.smarthome.cmdtype;

import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.smarthome.ConnectionObserver;

import java.util.List;

/**
 * The connection record of one device: session and channel ids, connection settings, the worker
 * threads' count and mask, the frames read (rdtFIFO) and the commands to write (rdtCmdFIFO).
 * IOTCHomeAutomationCtrl.newDictData fills it.
 */
public class SIOTCHACTRLINFO {
	public SIOTCDEVINFO devInfo;
	public int nSessionIDConnStop;
	public int nSessionID;
	public int nChannelID;
	public int nConnt_Timeout;
	public boolean bWithSessionChk;
	public int nConntTimes;
	public int nConntMode;
	public int nDevNAT;
	public int nClientNAT;
	public Integer nWorkerCount;
	public byte byteWorkerIdentifyMsk;
	/** 1 while the connection is up; the workers stop when it is 0. */
	public Integer isConnectionAlive = 0;
	public St_SInfo pSessionStatus;
	public St_RDT_Status pChannelStatus;
	public ConnectionObserver delegate;
	public List<byte[]> rdtFIFO;
	public List<SCMDFIFOITEM> rdtCmdFIFO;
}
