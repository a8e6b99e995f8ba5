/*
 * Wraps the IOTC library. Static methods initialise and deinitialise it, and each instance runs
 * LAN device searches on background tasks and passes the results to its callback. requestLanSearch
 * makes a new task on each call and starts it through the tracker shared by that instance's tasks.
 * cancelLanSearch reaches only the most recently created task.
 */
package com.tutk.device.apis;

import android.os.SystemClock;
import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;
import com.tutk.common.utility.TrackableAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class IOTCApiUtils{
	public static final int LAN_SEARCH_TIMEOUT = 3000;
	public static final int MAX_LAN_SEARCH_RESULT = 32;
	
	public interface Callback{		
		void onLanSearched(List<LanSearchInfo> lanSearchResults);
	}
	
	private LanSearchTask lanSearchTask;
	private TrackableAsyncTask.Tracker tracker = new TrackableAsyncTask.Tracker();
	private final Callback callback;
	
	public IOTCApiUtils(Callback callback) {
		this.callback = callback;
	}
		
	public static boolean deInitIOTC(){
		IOTCAPIs.IOTC_DeInitialize();
		Log.d("IOTCApiUtils", "IOTC_DeInitialize...");
		return true;
	}
	
	public static boolean initIOTC() {
		boolean result = true;
		// The argument lies between 10000 and 19999 and is derived from uptime. For example, an
		// uptime of 123456 ms gives 3456 + 10000 = 13456.
		int err = IOTCAPIs.IOTC_Initialize2((int) (SystemClock.uptimeMillis() % 10000 + 10000));
		// -3 is not treated as a failure
		if(err < 0 && err != -3){
			result = false;
			Log.d("IOTCApiUtils", "IOTC_Initialize2() failed -> "+err);	
		}else{
			result = true;			
			Log.d("IOTCApiUtils", "IOTC_Initialize2 success.");	
		}
		return result;
	}
	
	public void cancelLanSearch(){
		// Before the first requestLanSearch there is no task, and this does nothing.
		if (lanSearchTask != null) {
			lanSearchTask.cancel(true);
		}
	}

	public void requestLanSearch() {
		lanSearchTask = new LanSearchTask();
		lanSearchTask.cancelPreviousAndExecuteParallel(null);
	}	
	
	private final class LanSearchTask extends TrackableAsyncTask {

		public LanSearchTask() {
			super(tracker);
		}

		@Override
		protected final Object doInBackground(Object... callerInfo) {
			return doLanSearch();
		}

		@Override
		protected final void onSuccess(Object resultObject) {
			// The result is the list built by doLanSearch, which is never null.
			List<LanSearchInfo> lanSearchResults = (List<LanSearchInfo>) resultObject;
			callback.onLanSearched(lanSearchResults);
		}
		
		private List<LanSearchInfo> doLanSearch() {
			//init P2P lib
			P2PTunnelAPIs p2pTunnel = new P2PTunnelAPIs(null);
			p2pTunnel.P2PTunnelAgentInitialize(TunnelManager.getMaxDeviceLimit());
			//do lan search
			Log.d("LanSearchTask", "Start do lan search");
			// Passes the result cap of 32 in a one-element array, along with the 3000 timeout.
			st_LanSearchInfo2[] lanSearchResult = IOTCAPIs.IOTC_Lan_Search2(new int[]{MAX_LAN_SEARCH_RESULT}, LAN_SEARCH_TIMEOUT);
			List<LanSearchInfo> lanSearchInfos = new ArrayList<LanSearchInfo>();
			// When the library returns null, an empty list is returned instead.
			if(lanSearchResult != null) {
				for (int i = 0; i < lanSearchResult.length; i++) {
					try {
						LanSearchInfo lanSearchInfo = new LanSearchInfo();
						// Each whole byte array is decoded as UTF-8, with no trimming.
						lanSearchInfo.mUID = new String(lanSearchResult[i].UID, "UTF-8");
						lanSearchInfo.mIP = new String(lanSearchResult[i].IP, "UTF-8");
						lanSearchInfo.mDeviceName = new String(lanSearchResult[i].DeviceName, "UTF-8");
						lanSearchInfo.mPort = lanSearchResult[i].port;
						lanSearchInfos.add(lanSearchInfo);
						Log.d("LanSearchTask", "[" + i + "] UID:" + lanSearchInfo.mUID + ", IP:" + lanSearchInfo.mIP);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	        	}
			}
			Log.d("LanSearchTask", "End do lan search");
			return lanSearchInfos;
		}
	}
}
