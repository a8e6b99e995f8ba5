/*
 * Updates a cloud device record in the background: it signs in with the given email and password
 * for a JWT token, then sends the UID, type id, name and password to DeviceAPI_Update. The reply
 * is only logged, and no caller is notified of the result.
 */
package com.tutk.kalaySmartHome.DeviceOnCloud;

import android.os.AsyncTask;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.VSaaS_JSON_API;

import org.json.JSONException;
import org.json.JSONObject;

public class deviceUpdateTask extends AsyncTask<String, Integer, String>  
{	    
      @Override
       protected String doInBackground(String... params) 
      {    	  
  		String strReturn = null;
  		// params must hold six strings in the order email, password, uid, devtypeid, devname,
  		// devpassword; fewer throws ArrayIndexOutOfBoundsException.
  		String user_email = params[0];
    	String user_password = params[1];
    	String uid = params[2];
    	String devtypeid = params[3];
    	String devname = params[4];
    	String devpassword = params[5];	  
    	  
	      String token = VSaaS_JSON_API.JWT_Auth(user_email, user_password);
	      if (token == null)
			{			
				return strReturn;
			} 
			else if(token.equals("VSaaS_API_ERR_NO_NETWORK"))
			{		
	    		return token;
			}

	      String response = VSaaS_JSON_API.DeviceAPI_Update(token,uid,devtypeid,devname,devpassword);
          strReturn = response ;     
		return strReturn;
      }

      @Override
      protected void onProgressUpdate(Integer... progress) 
      {
      }

      @Override
      protected void onPostExecute(String result) 
      {		   	  
    	  try 
			{
				// Null and no-network results are logged and dropped; a JSON reply is logged, and
				// code "1" and any other code both end with no further action.
				if(result == null)
				{	
					Glog.D("deviceUpdateTask", "JSON Response My "+ "result==null");
					return;
				}
				else if(result.equals("VSaaS_API_ERR_NO_NETWORK"))
				{				  		
					Glog.D("deviceUpdateTask", "JSON Response My "+ "result==RESP_HAS_NO_NETWORK");
					return;
				}				
				Glog.D("deviceUpdateTask", "JSON Response My "+ result);						
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("code").equals("1"))
				{
					return;	
				}								
			} 
			catch (JSONException e)
			{				
				e.printStackTrace();
			}			     	 
      }
}
