/*
 * Fetches a product's firmware version record from the update server with a GET request.
 * OTA_RequestFWVersion puts company, product and model into the request path, builds the full
 * address with getUri and returns the body as text, or null if the request fails.
 */
package com.tutk.kalaySmartHome.OTA;

import com.tutk.Logger.Glog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OTA_JSON_API {
	private static final String TAG = "OTA_JSON_API";
	
	/**
	 * A negative value writes no port, so the scheme's default port is used.
	 */
	private static final int SERVER_PORT = -1;
	private static final String SERVER_SCHEME = "https";
	private static final String SERVER_URL = "firmware.vendor.example";

	/**
	 * For company C, product Gateway and model G10, the path becomes /ota/GET/i/C/Gateway/G10.
	 */
	private static final String METHOD_REQUEST_FW_VERSION = "/ota/GET/i/%s/%s/%s";

	public static final int SERVER_DATA_NOT_FOUND = 404;

	public static final String TAG_STATUS = "status";
	public static final String TAG_MODEL = "productmodel";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_SUMMARY = "summary";
	public static final String TAG_VERSION = "version";
	public static final String TAG_URL = "url";
	public static final String TAG_APP_VERSION = "android_version";

	public static String OTA_RequestFWVersion(String company, String product,
			String model) {
		HttpResponse response;
		String strResponse = null;
		
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		try {
			HttpGet _get = new HttpGet(getUri(String.format(
					METHOD_REQUEST_FW_VERSION, company, product, model)));

			response = defaultHttpClient.execute(_get);
			// The body is read whatever the HTTP status is; callers detect not-found through the
			// status field in the JSON.
			strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the connections of this single-use
			// client.
			defaultHttpClient.getConnectionManager().shutdown();
		}

		Glog.I(TAG, "OTA_RequestFWVersion response = " + strResponse);

		return strResponse;
	}
	
	private static URI getUri(String _method) {
		URI uri = null;
		
		try {
			// This constructor quotes characters that are illegal in the path, such as spaces in a
			// model name.
			// The setting ota.url (scheme://host:port) points the lookup at another server.
			URI base = new URI(System.getProperty("ota.url", SERVER_SCHEME + "://" + SERVER_URL + (SERVER_PORT < 0 ? "" : ":" + SERVER_PORT)));
			// Only the scheme, host and port of the base are kept, so any path in ota.url is
			// replaced by the request path; a malformed address makes this return null.
			uri = new URI(base.getScheme(), null, base.getHost(),
					base.getPort(), _method, null, null);
			
			Glog.D(TAG, "getUri = " + uri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return uri;
	}
}
