package com.tutk.smarthome;
import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import java.util.Arrays;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {
	
	/**
	 * The frame length computed in parseHeader includes both marks.
	 */
	public final static byte[] g_cfrmBegin = {'I', 'O', 'T', 'C'};
	public final static byte[] g_cfrmEnd = {'G', 'C'};
	
	/**
	 * parseHeader uses the two-byte length only when this holds exactly three values. When it is
	 * null or any other length, the length field is one byte.
	 */
	public char[] devVer = null;
	
	private class Read_Worker extends Thread {
		private final String TAG = "Read_Worker";
		/**
		 * This is 9 bytes: the 4-byte begin mark plus the bytes parseHeader inspects at offsets 4
		 * to 6.
		 */
		private final int HEADER_SIZE = (g_cfrmBegin.length + 5);
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		
		public Read_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		/**
		 * This only clears the flag. The worker ends when its loop next tests it, after any
		 * blocking call returns.
		 */
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			
			Glog.D(TAG, "\t+++read_Worker mUid:" + mUid);
			
			// Bit 8 in byteWorkerIdentifyMsk marks the read worker. It is set together with the
			// count here and cleared together with it on exit.
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 8;
				++mIotcHACtrlInfo.nWorkerCount;
			}
			
			mIsRunning = true;
			
			int last_readRDT = 0;
			
			int totalLen = 0;
			boolean bContinue = true;
			
			boolean recvWait = false;
			int readIdx = 0;
			byte[] rdt_read_buff = null;
			byte[] rdt_read_result = new byte[1280];
			while (bContinue && mIsRunning) {
			
				// An ID of 5566 is skipped the same way a negative one is, so no read happens on
				// that pass.
				if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
					if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566) {
						int nReadLen;
						last_readRDT = (int) getTickCount();
						
						if(!recvWait) {
							byte[] rdt_header = new byte[HEADER_SIZE];
							readIdx = 0;
							nReadLen = readRDTData(rdt_header);
							
							if(nReadLen <= 0)
							{
								// -10007 is neither logged nor acted on. The loop simply reads
								// again.
								if (nReadLen != -10007) {
									Glog.D(TAG, "==!!!!!!!!!===================================================================================");
									Glog.D(TAG, "\t\t!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");
									Glog.D(TAG, "==!!!!!!!!!===================================================================================");
									
									// Only these codes report 900 and stop the worker. Any other
									// negative code is logged and the read is retried.
									switch(nReadLen) {
										case -10006:
										case -23:
										case -22:
											// Notify the UI handler of the failure
											Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
											msg.sendToTarget();
										
											Read_Worker.this.stopThread();
											break;
									}
								}
								continue;
							}
							
							totalLen = parseHeader(rdt_header);
							// This rejects a -1 from a begin-mark mismatch, and any length shorter
							// than the 9 bytes already read. Those header bytes are dropped, and
							// the next pass reads a fresh header.
							if (totalLen < rdt_header.length) {
								Glog.D(TAG, "RDT_Read Header len error: "+ Glog.getGianni_byte10String(rdt_header));
								continue;
							}
							
							// Each frame gets a new array, so the entry queued in rdtFIFO is never
							// overwritten by a later frame.
							rdt_read_result = new byte[totalLen];
							System.arraycopy(rdt_header, 0, rdt_read_result, readIdx, rdt_header.length);
							readIdx += rdt_header.length;
						}
						
						// The buffer is sized to the bytes still missing, so a read never takes
						// bytes that belong to the next frame.
						rdt_read_buff = new byte[totalLen - readIdx];
						nReadLen = readRDTData(rdt_read_buff);
						
						if (nReadLen > 0) {
							System.arraycopy(rdt_read_buff, 0, rdt_read_result, readIdx, nReadLen);
							readIdx += nReadLen;
							
							// A short read keeps recvWait set. The next pass skips the header and
							// appends at readIdx, carrying totalLen and the partial frame over.
							if(readIdx < totalLen) {
								recvWait = true;
								Glog.E("Alden", "RDT_Read RECV wait ... ");
								continue;
							}
							
							Glog.E("Alden", "RDT_Read RECV ALL");
							recvWait = false;
							
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Read===S UID:" + mIotcHACtrlInfo.devInfo.uid + ", \nFIFO read: (" + Glog.getGianni_byte10String(rdt_read_result) + ")\n==!!!!!!!!!=RDT_Read===E");
							
							synchronized(mIotcHACtrlInfo.rdtFIFO) {
								mIotcHACtrlInfo.rdtFIFO.add(rdt_read_result);
								mIotcHACtrlInfo.rdtFIFO.notify();
							}
						}
						else if (nReadLen != -10007) {
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, "\t\t!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
						
							switch(nReadLen) {
								case -10006:
								case -23:
								case -22:
									// Notify the UI handler of the failure
									Message msg = mUIHandler.obtainMessage(900, mIotcHACtrlInfo);
									msg.sendToTarget();
									
									Read_Worker.this.stopThread();
									break;
							}
						}	
					}
				}
				
				// Stop once the parent marks the connection as no longer alive
				synchronized(mIotcHACtrlInfo.isConnectionAlive) {
					if(mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t----read_Worker----get condConnectionAlive signal...");
						bContinue = false;
					}
				}
			}
			
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~8);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			Glog.D(TAG, "\t---read_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
		
		private int readRDTData(byte[] rdt_read_buff) {
			// This blocks for up to 2000 ms. The result is a byte count, or a negative error code.
			return RDTAPIs.RDT_Read(mIotcHACtrlInfo.nChannelID, rdt_read_buff, rdt_read_buff.length, 2000);
		}
		
		// Returns the total frame length, or -1 when the frame begin mark does not match
		private int parseHeader(byte[] read_buffer) {
			
			int totalLen = 0;
			
			byte[] recvFrmBegin = new byte[g_cfrmBegin.length];
			int idx = 0;
			
			System.arraycopy(read_buffer, idx, recvFrmBegin, 0, g_cfrmBegin.length);
			if(!Arrays.equals(recvFrmBegin, g_cfrmBegin)) {
				totalLen = -1;
			}
			else {
				idx += g_cfrmBegin.length;
				
				// A length byte of 9 together with 29 two bytes later is read as a one-byte
				// length, whatever devVer says. Total is 9 + 4 + 1 + 2 = 16.
				if(read_buffer[idx] == 9 && read_buffer[idx + 1 + 1] == (byte)(29)) {
					totalLen = (read_buffer[idx] & 0xFF);
					totalLen += g_cfrmBegin.length + 1 + g_cfrmEnd.length;
				}
				else {
					// Two-byte length, low byte first. For example, 0x10 then 0x01 gives 272, plus
					// 4 + 2 + 2 = 280 bytes in all.
					if(devVer != null && devVer.length == 3 && devVer[0] >= 0x01 && devVer[1] >= 0x01 && devVer[2] >= 0x00) {		// FW:1.1.0
						totalLen = (read_buffer[idx++] & 0xFF);
						totalLen |= ((read_buffer[idx++] << 8) & 0xFF00);
						totalLen &= 0xFFFF;
						totalLen += g_cfrmBegin.length + 2 + g_cfrmEnd.length;
					}
					else {
						// One-byte length. A length byte of 20 gives 20 + 4 + 1 + 2 = 27 bytes in
						// all.
						totalLen = (read_buffer[idx] & 0xFF);
						totalLen += g_cfrmBegin.length + 1 + g_cfrmEnd.length;
					}
				}
			}
			
			return totalLen;
		}
	}
	
	private class Write_Worker extends Thread {
		private final String TAG = "Write_Worker";
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl = null;
		private String mUid = null;
		private SIOTCHACTRLINFO mIotcHACtrlInfo = null;
		private DispatchMsgHandler mUIHandler = null;
		
		public Write_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			Glog.D(TAG, "\t+++write_Worker mUid:" + mUid);
			
			// Bit 4 in byteWorkerIdentifyMsk marks the write worker.
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				++mIotcHACtrlInfo.nWorkerCount;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 4;
			}
			
			int now;
			int last_checkCmdFIFO = 0;
			
			boolean bContinue_checkCmdFIFO = true;
			SCMDFIFOITEM rdtWriteData = null;
			
			mIsRunning = true;
			
			while (bContinue_checkCmdFIFO && mIsRunning) {
				now = (int) getTickCount();
				last_checkCmdFIFO = now;
				
				try {
					rdtWriteData = null;
					
					synchronized(mIotcHACtrlInfo.rdtCmdFIFO) {
						// With an empty queue this waits until notified. The connection flag is
						// not looked at until after the wake-up.
						if(mIotcHACtrlInfo.rdtCmdFIFO.isEmpty()) {
							mIotcHACtrlInfo.rdtCmdFIFO.wait();
						}
						
						// The size is checked again because the queue can still be empty after
						// waking. In that case nothing is written on this pass.
						if(mIotcHACtrlInfo.rdtCmdFIFO.size() >= 1) {
							rdtWriteData = mIotcHACtrlInfo.rdtCmdFIFO.remove(0);
						}
					}
					
					if(rdtWriteData != null) {
						String debug = "RDT write: ";
						for(byte v : rdtWriteData.data) {
							debug += String.format("0x%02X ",v);
						}
						debug += String.format("\n ---- with sleep %d(ms)", rdtWriteData.nSleepInMS);
						Glog.D(TAG, "IOTC " + debug);
						
						int nRet = RDTAPIs.RDT_Write(mIotcHACtrlInfo.nChannelID, rdtWriteData.data, rdtWriteData.data.length);
						
						Glog.D(TAG, "---- RDT_Write ------Write_Worker  nRet = " + nRet + "--------------------------------------");
						
						if(nRet < 0) {
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Write_ERROR==S\n  Uid: " + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Write ret:" + new Integer(nRet) +"\n  data: "+ Glog.getGianni_byte10String(rdtWriteData.data) + "\n==!!!!!!!!!=RDT_Write_ERROR==E");
						}
						else {
							Glog.E(	"Alden", "==!!!!!!!!!=RDT_Write==S UID:" + mIotcHACtrlInfo.devInfo.uid + ", \nFIFO write: (" + Glog.getGianni_byte10String(rdtWriteData.data) + ")\n==!!!!!!!!!=RDT_Write==E");
						}
						
						// update UI
						DispatchMsgHandler.SParam4WriteToRDTChannel param = mUIHandler.new SParam4WriteToRDTChannel(nRet, mIotcHACtrlInfo, rdtWriteData.data);
						Message msg = mUIHandler.obtainMessage(905, param);
						msg.sendToTarget();
					
						// This spaces commands by each item's own delay before the next one is
						// taken.
						Thread.sleep(rdtWriteData.nSleepInMS);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				synchronized(mIotcHACtrlInfo.isConnectionAlive) {
					if(mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG, "\t\t----write_Worker----get condConnectionAlive signal...");
						bContinue_checkCmdFIFO = false;
					}
				}
			}
			
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~4);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			Glog.D(TAG, "\t---write_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
	}
	
	private class Session_Worker extends Thread {
		private final String TAG = "Session_Worker";
		
		private boolean mIsRunning = false;
		
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;
		
		private Timer timerSessionWorker = new Timer();
		
		public Session_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}
		
		public void stopThread() {
			mIsRunning = false;
		}
		
		@Override
		public void run() {
			Glog.D(TAG, "\t+++session_Worker mUid:" + mUid);
			
			// Bit 2 in byteWorkerIdentifyMsk marks the session worker. When bWithSessionChk is
			// false, the bit and count are set and cleared at once, with no polling.
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 2;
				++mIotcHACtrlInfo.nWorkerCount;
			}
			
			if(mIotcHACtrlInfo.bWithSessionChk) {
				mIsRunning = true;
				
				// This value is what 906 reports for a check that was skipped because its ID was
				// invalid.
				int nRet1 = 268435455;
				int nRet2 = 268435455;
				
				boolean bContinue = true;
				while (bContinue && mIsRunning) {
					try {
						// The session and channel are polled every 5 s. The first check comes only
						// after the first sleep.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					nRet1 = 268435455;
					nRet2 = 268435455;
					if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
						// Holding mUIHandler's monitor serializes these checks with any other code
						// locking the same handler.
						synchronized(mUIHandler) {
							nRet1 = IOTCAPIs.IOTC_Session_Check(mIotcHACtrlInfo.nSessionID, mIotcHACtrlInfo.pSessionStatus);
						}
						
						if (nRet1 >= 0) {
							// Address, port, connection mode and NAT types are refreshed only on a
							// successful session check.
							mIotcHACtrlInfo.devInfo.ip = new String(mIotcHACtrlInfo.pSessionStatus.RemoteIP);
							mIotcHACtrlInfo.devInfo.port = (short)mIotcHACtrlInfo.pSessionStatus.RemotePort;
							mIotcHACtrlInfo.nConntMode = mIotcHACtrlInfo.pSessionStatus.Mode;
							mIotcHACtrlInfo.nDevNAT = mIotcHACtrlInfo.pSessionStatus.NatType;
							mIotcHACtrlInfo.nClientNAT = IOTCAPIs.IOTC_Get_Nat_Type();
						}
						else {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Check ..." + nRet1);
						}
					}
					
					if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566) {
						synchronized(mUIHandler) {
							nRet2 = RDTAPIs.RDT_Status_Check(mIotcHACtrlInfo.nChannelID, mIotcHACtrlInfo.pChannelStatus);
						}
						
						if (nRet2 < 0) {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Status_Check ..." + nRet2);
						}
					}
					
					DispatchMsgHandler.SParam4OnUpdateSessionCheck param = mUIHandler.new SParam4OnUpdateSessionCheck(mIotcHACtrlInfo, nRet1, nRet2);
					Message msg = mUIHandler.obtainMessage(906, param);
					msg.sendToTarget();
					
					// Stop once the parent marks the connection as no longer alive
					synchronized(mIotcHACtrlInfo.isConnectionAlive) {
						if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							Glog.D(TAG, "\t\t----session_Worker----get condConnectionAlive signal...");
							bContinue = false;
						}
					}
				}
			
				Glog.D(TAG, "bContinue:" + String.valueOf(bContinue));
			}
			
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= (~2);
				Glog.D(TAG, "\t                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				--mIotcHACtrlInfo.nWorkerCount;
			}
			
			Glog.D(TAG, "\t---session_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid : "(null)"));
		}
		
	}
	
}
