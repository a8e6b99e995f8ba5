/*
 * Looks up the latest firmware version for a product on a background thread and reports it to a
 * listener. The constructors settle a company, product and model, using the default company and,
 * where asked, deriving the product from a class code. doInBackground makes the blocking request.
 * onPostExecute parses the JSON on the UI thread, stores the version on the device and gives the
 * listener a filled OTAVersionResp, or null when the request or parsing fails.
 */
package com.tutk.kalaySmartHome.OTA;

import android.os.AsyncTask;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import org.json.JSONException;
import org.json.JSONObject;

public class OTA_CheckVersion extends AsyncTask<String, Integer, String> {
	public static final String PARAM_COMPANY = "MIO";

	public static final String PARAM_PRODUCT_GATEWAY = "Gateway";
	public static final String PARAM_MODEL_GATEWAY = "G10";

	public static final String PARAM_PRODUCT_PCX = "PCG";
	public static final String PARAM_MODEL_PCX = "S10";
	
	public static final String PARAM_PRODUCT_NAS = "MiniNAS";
	public static final String PARAM_MODEL_NAS = "MIO_NAS";
	
	public static final String PARAM_PRODUCT_IPCAM = "IPCam";
	public static final String PARAM_PRODUCT_SENSOR = "Sensor";

	private OTA_HttpListener mListener = null;
	private SmartDevBase mDevice = null;
	private String mCompany = "";
	private String mProduct = "";
	private String mModel = "";

	public OTA_CheckVersion(SmartDevBase device, OTA_HttpListener listener,
			String company, String product, String model) {
		mDevice = device;
		mListener = listener;
		mCompany = company;
		mProduct = product;
		mModel = model;
	}

	public OTA_CheckVersion(SmartDevBase device, OTA_HttpListener listener,
			String product, String model) {
		this(device, listener, PARAM_COMPANY, product, model);
	}
	
	public OTA_CheckVersion(SmartDevBase device, OTA_HttpListener listener,
			ClassCode classCode, String model) {
		this(device, listener, PARAM_COMPANY, OTA_CheckVersion.getProductName(classCode), model);
	}
	
	/**
	 * Only gateway, camera and box class codes map to a product name; any other code leaves it
	 * empty.
	 */
	private static String getProductName(ClassCode classCode) {
		String productName = "";
		
		switch(classCode) {
		case TUTKGateway:
			productName = PARAM_PRODUCT_GATEWAY;
			break;
		case IP_Camera:
			productName = PARAM_PRODUCT_IPCAM;
			break;
		case BOX:
			productName = PARAM_PRODUCT_NAS;
			break;		
		}
		
		return productName;
	}

	/**
	 * The execute arguments are ignored; the request uses the values set in the constructor.
	 */
	protected String doInBackground(String... params) {
		String response = OTA_JSON_API.OTA_RequestFWVersion(mCompany, mProduct, mModel);
		return response;
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(String result) {
		try {

			// A null body means the request failed.
			if (result == null) {
				Glog.D("OTA_CheckVersion", "response==null");
				if (mListener != null)
					mListener.onLatestFWVersionResp(null);
				return;
			}
			JSONObject root = new JSONObject(result);

			// The status field is checked only for the not-found code; any other status falls
			// through to parsing, which throws if the model object is missing.
			if (root.has(OTA_JSON_API.TAG_STATUS)) {
				int status = root.getInt(OTA_JSON_API.TAG_STATUS);

				if (status == OTA_JSON_API.SERVER_DATA_NOT_FOUND) {
					Glog.D("OTA_CheckVersion", "Server data not found");

					if (mListener != null)
						mListener.onLatestFWVersionResp(null);
					return;
				}
			}

			// Every key must be present; a single missing key throws JSONException, so the
			// listener gets null instead of a partial reply.
			JSONObject productmodel = root.getJSONObject(OTA_JSON_API.TAG_MODEL);
			String description = productmodel.getString(OTA_JSON_API.TAG_DESCRIPTION);
			String summary = productmodel.getString(OTA_JSON_API.TAG_SUMMARY);
			String version = productmodel.getString(OTA_JSON_API.TAG_VERSION);
			String url = productmodel.getString(OTA_JSON_API.TAG_URL);
			String app_version = productmodel.getString(OTA_JSON_API.TAG_APP_VERSION);

			OTAVersionResp resp = new OTAVersionResp();
			resp.description = description;
			resp.summary = summary;
			resp.version = version;
			resp.url = url;
			resp.app_version = app_version;

			Glog.D("OTA_CheckVersion",
					String.format(
							"version: %s, description: %s, summary: %s",
							version, description, summary));
			
			// Stored on the device before the listener runs, so the callback can read it back from
			// the device.
			if (mDevice != null)
				mDevice.setLatestFWVersion(version);
			
			if (mListener != null)
				mListener.onLatestFWVersionResp(resp);

		} catch (JSONException e) {
			e.printStackTrace();

			Glog.D("OTA_CheckVersion", "JSON tag error");

			if (mListener != null)
				mListener.onLatestFWVersionResp(null);
		}
	}
}
