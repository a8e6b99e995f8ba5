/*
 * Deletes a device from the cloud account. doInBackground signs in with the stored account email
 * and password to get a JWT token, then calls the device delete API for mUID. onPostExecute closes
 * the optional progress dialog, parses the JSON reply and reports RESP_SUCCESS, RESP_FAIL or
 * RESP_ERROR to the VSaaSTaskListener. When deletion succeeds and a gateway was supplied, it also
 * removes the accessory from the in-memory device list, the local database and the given list, and
 * starts a ThreadTPNS for the UID.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.DatabaseManager;
import com.tutk.smarthome.R;
import com.tutk.smarthome.VSaaS_JSON_API;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.TUTK_Gateway;

import general.ThreadTPNS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class deviceDelTask extends AsyncTask<String, Integer, String> 
{	
	private Context context;
	private TUTK_Gateway mDevice;
	private String mUID;
	private Accessory buffAcc;
    private VSaaSTaskListener mTaskListener;
    private ProgressDialog pbar = null;
	/**
	 * Defaults to true; only the four-argument UID constructor can turn the progress dialog off.
	 */
	private boolean mIsShowProgressBar = true;
	/**
	 * Optional caller-owned list from which the deleted accessory is removed on success.
	 */
	private List arrayList;
	
    /**
     * Reads the UID from the accessory, so buffacc must be non-null.
     */
    public deviceDelTask(Context context, TUTK_Gateway gw, Accessory buffacc, VSaaSTaskListener listener)  
    {
    	this.context = context;
    	mDevice = gw;
    	buffAcc = buffacc;
    	mUID       = buffAcc.getUID();
        mTaskListener  = listener;
    }
    
    /**
     * Leaves mDevice and buffAcc null, so a successful delete only notifies the listener and
     * touches no local data.
     */
    public deviceDelTask(Context context, String UID, VSaaSTaskListener listener)
    {
    	this.context = context;
    	mUID = UID;
    	mTaskListener = listener;
    }
    
    public deviceDelTask(Context context, String UID, VSaaSTaskListener listener, boolean isShowProgressBar)
    {
    	this(context, UID, listener);
    	mIsShowProgressBar = isShowProgressBar;
    }
    
    public deviceDelTask(Context context, TUTK_Gateway mDevice, Accessory buffacc, List arrayList, VSaaSTaskListener listener)
    {
    	this(context, mDevice, buffacc, listener);
    	this.arrayList = arrayList;
    }

	@Override
	protected void onPreExecute() 
	{
		if(mIsShowProgressBar)
		{
			this.pbar = ProgressDialog.show(context, null, context.getString(R.string.activity_add_device_progress_loading));
		}
	}

	@Override
	protected String doInBackground(String... params)
	{		
		String result = null;		
		String user_email= CloudAccountInfo.getEmail(context);
		String user_password = CloudAccountInfo.getPassword(context);
		String token = VSaaS_JSON_API.JWT_Auth(user_email, user_password);
		// A null token leaves result null, which onPostExecute reports as an API error; the
		// no-network marker is passed through unchanged so onPostExecute can show the no-network
		// tip.
		if (token == null)
		{			
		} 
		else if(token.equals("VSaaS_API_ERR_NO_NETWORK"))
		{		
			result = token;
		}
		else
		{
			result = VSaaS_JSON_API.DevicecAPI_Del(token,mUID);	
		}		
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) 
	{           
		try 
		{ 			
			if (pbar != null) 
			{			
				pbar.dismiss();
				pbar = null;		
			}
			
			if(result != null)
			{
				// No-network replies return early and skip JSON parsing.
				if(result.equals("VSaaS_API_ERR_NO_NETWORK"))
				{							
					if(mTaskListener != null)
					{
						mTaskListener.onResponse(mUID, VSaaSTaskListener.RESP_ERROR, context.getString(R.string.txt_no_network));
					}					
					return;
				}

				Glog.D("deviceDelTask", "JSON Response Delsss "+ result);
				JSONObject jsonObject = new JSONObject(result);
				Glog.D("deviceDelTask", "JSON Response Delsss "+ result);				
				if(jsonObject.getString("code").equals("1"))
				{
					// Local cleanup runs only for the gateway constructors; a device whose class
					// code is not TUTKGateway is disconnected if connected or connecting, while a
					// TUTKGateway is sent cmd20DeleteAccessoryItems with the accessory's AID.
					if(mDevice != null)
					{
						if(mDevice.musClassCode != ClassCode.TUTKGateway)
						{
							if(mDevice.mConnStatus == DevConnStatus.DevConnected ||
							   mDevice.mConnStatus == DevConnStatus.DevConnecting)
							{							
								mDevice.disconnect();						
							}           
          			}
          			else
          			{
          				mDevice.cmd20DeleteAccessoryItems(1, new int[] { buffAcc.getAID() });						
          			}          			
					
          			// Database cleanup order: the accessory's group links first, by the primary
          			// key read back from the database, then unused groups, then the accessory row
          			// and finally the device by UID.
          			AllDeviceList.deleAccItem(buffAcc);     				
          			DatabaseManager dbm = new DatabaseManager(context);
          			Accessory acc = dbm.getAccessoryByUIDAID(buffAcc.getUID(),buffAcc.getAID());					
          			dbm.deleteGroupAccessory((int)(acc.getDatabasePrimaryKey()));
          			dbm.deleteNoUsedGroup();					
          			dbm.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), true);
          			dbm.removeDeviceByUID(buffAcc.getUID());
					
          			ThreadTPNS thtpns = new ThreadTPNS(context, buffAcc.getUID(), 1, 2);
          			thtpns.start();				
          			int[] aids = new int[]{buffAcc.getAID()};		
          			mDevice.cmd20DeleteAccessoryItems(1, aids);						
          			AllDeviceList.deleGatewayByUID(buffAcc.getUID());
          			if(arrayList != null)
          			{
          				arrayList.remove(buffAcc);   				  				
          			}
					}
					
					// The success message appends the UID on a new line, for example "\n(UID:
					// ABC123)".
					if(mTaskListener != null)
					{
						mTaskListener.onResponse(mUID, VSaaSTaskListener.RESP_SUCCESS, 
												 context.getString(R.string.tips_remove_device_ok) + String.format("\n(UID: %s)", mUID));
					}					
				}
				else
				{
					// Any other code is a failure showing the server's message field; a missing
					// message throws JSONException and becomes RESP_ERROR.
					if(mTaskListener != null)
					{
						mTaskListener.onResponse(mUID, VSaaSTaskListener.RESP_FAIL, jsonObject.getString("message"));
					}					
				}
			}
			else
			{
				// A null result, such as from a failed sign-in, is reported as a generic API
				// error.
				if(mTaskListener != null)
				{
					mTaskListener.onResponse(mUID, VSaaSTaskListener.RESP_ERROR, context.getString(R.string.txt_api_tips_err));
				}					
			}			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			if(mTaskListener != null)
			{
				mTaskListener.onResponse(mUID, VSaaSTaskListener.RESP_ERROR, context.getString(R.string.txt_api_tips_err));
			}				
		}
	}
}
