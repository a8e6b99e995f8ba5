/*
 * Static client for a cloud account and device service: each public method creates its own HTTP
 * client, builds one request for one endpoint, sends it and returns the raw response body as a
 * string, or null once an exception has been caught. getUri resolves every endpoint path against a
 * base address that the system property vsaas.url can replace. The set* helpers turn arguments
 * into form fields. get_language supplies the Accept-Language value for the signup,
 * forgot-password and activation calls. Authenticated calls take the token string from JWT_Auth
 * and send it back as an Authorization header; no mutable state is shared between calls.
 */
package com.tutk.smarthome;

import com.tutk.Logger.Glog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VSaaS_JSON_API {

	//Cloud API service define
	public static final String CLOUD_DOMAIN_NAME = "https://cloud-service.example";
	public static final String CLOUD_RECODING_URL_INVOICE = CLOUD_DOMAIN_NAME+"/management/invoices";
	public static final String CLOUD_RECODING_URL_PLAN = CLOUD_DOMAIN_NAME+"/management/plan";
	private static final int SERVICE_PORT = 443;
	private static final String SERVICE_URL = "cloud-service.example";
	private static final String SERVICE_SCHEME = "https";

	//Common define
	private static final String TAG = "VSaaS_API";
	private static final String VSAAS_LANGUAGE_HEBREW = "he";   // android use "iw" but vSaas server use "he"
	private static final String ANDROID_LANGUAGE_HEBREW = "iw";
	private static final String VSAAS_LANGUAGE_CHINESE = "zh-Hant";
	
	/**
	 * Result codes for callers. Only RESP_HAS_NO_NETWORK is produced in this class, returned in
	 * place of a body when the host name cannot be resolved. RESP_USER_INCORRECT and
	 * RESP_DEV_UID_INVALID share "-2", so which meaning applies depends on the call that returned
	 * it.
	 */
	public static final String RESP_SUCCESS = "1";
	public static final String RESP_HAS_NO_NETWORK = "VSaaS_API_ERR_NO_NETWORK";
	public static final String RESP_USER_NOT_FOUND = "-1";
	public static final String RESP_USER_INCORRECT = "-2";
	public static final String RESP_DEV_UID_INVALID = "-2";
	public static final String RESP_DEV_UID_DUP = "-3";
	public static final String RESP_USER_EXISTED = "-4";
	public static final String RESP_USER_NOT_ACTIVE = "-5";
	public static final String RESP_DEV_CONNEC_FAILED = "-7";
	
	//Vsaas provide common tags
	public static final String TAG_RESULT = "result";
	public static final String TAG_CODE = "code";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_DESCRIPTION = "description";
	
	//Vsaas device provide tags
	public static final String TAG_EMAIL = "email";
	/**
	 * Field names used as keys in the form bodies and the JSON responses; TAG_NEW_PWD and
	 * TAG_DEV_NEW_PWD are different keys that different device and account calls rely on.
	 */
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_TOKEN = "token";
	public static final String TAG_DOMAIN_NAME = "domain_name";
	public static final String TAG_UID = "uid";
	public static final String TAG_NICKNAME = "nickname";
	public static final String TAG_CHANNEL = "channel";
	public static final String TAG_NAME = "name";
	public static final String TAG_ACCOUNT = "account";
	
	public static final String TAG_DEVICE_CLASS_CODE = "dev_class";
	public static final String TAG_DEVICE_TYPE = "type";
	
	public static final String TAG_OLD_PWD = "old_pwd";
	public static final String TAG_NEW_PWD = "new_pwd";
	public static final String TAG_DEV_NEW_PWD = "new_password";

	//Vsaas http provide server method
	private static final String METHOD_LOGIN = "/u/login/";
	/**
	 * Endpoint paths passed to getUri. METHOD_DEVICE_DELETE and METHOD_DEVICE_LIST are the same
	 * path and differ only by HTTP verb. METHOD_SEND_ACTIVE_EMAIL is a format pattern whose %s
	 * receives the email.
	 */
	private static final String METHOD_SIGNUP = "/u/signup/";
	private static final String METHOD_FORGOT_PASSWORD = "/u/forgot_password/";
	private static final String METHOD_RESET_PASSWORD = "/u/reset_password/";
	private static final String METHOD_GET_TOKEN = "/token-auth/";
	private static final String METHOD_CHANGE_PASSWORD = "/u/change_password/";
	private static final String METHOD_DEVICE_ADD = "/d/add/";
	private static final String METHOD_DEVICE_DELETE = "/my/d/";
	private static final String METHOD_DEVICE_LIST = "/my/d/";
	private static final String METHOD_DEVICE_CHANGE_PWD = "/d/i/cam/change_pwd/";
	private static final String METHOD_DEVICE_UPDATE = "/d/update/";
	private static final String METHOD_SEND_ACTIVE_EMAIL = "/u/active/%s/";
	private static final String METHOD_LOGOUT = "/u/logout/";
	
	//Http headers
	private static final String HEADER_AUTH = "Authorization";
	private static final String HEADER_LANGUAGE = "Accept-Language";
	/**
	 * The trailing space separates the scheme word from the token, so token "abc" gives the header
	 * value "JWT abc".
	 */
	private static final String HEADER_JWT = "JWT ";
	
	/**
	 * Each helper wraps one argument as a form field under its tag name; the value is taken as
	 * given, and empty or null values are not filtered here.
	 */
	private static BasicNameValuePair setEmail(String email) {
		return new BasicNameValuePair(TAG_EMAIL, email);
	}
	private static BasicNameValuePair setAccount(String account) {
		return new BasicNameValuePair(TAG_ACCOUNT, account);
	}
	private static BasicNameValuePair setPassword(String password) {
		return new BasicNameValuePair(TAG_PASSWORD, password);
	}	
	private static BasicNameValuePair setOldPassword(String old_pwd) {
		return new BasicNameValuePair(TAG_OLD_PWD, old_pwd);
	}
	private static BasicNameValuePair setNewPassword(String new_pwd) {
		return new BasicNameValuePair(TAG_NEW_PWD, new_pwd);
	}
	private static BasicNameValuePair setUID(String uid) {
		return new BasicNameValuePair(TAG_UID, uid);
	}
	private static BasicNameValuePair setDomainName(String domainName) {
		return new BasicNameValuePair(TAG_DOMAIN_NAME, domainName);
	}
	private static BasicNameValuePair setNickname(String nickname) {
		return new BasicNameValuePair(TAG_NICKNAME, nickname);
	}
	private static BasicNameValuePair setChannel(String channel) {
		return new BasicNameValuePair(TAG_CHANNEL, channel);
	}	
	private static BasicNameValuePair setDeviceClassCode(String devClass) {
		return new BasicNameValuePair(TAG_DEVICE_CLASS_CODE, devClass);
	}
	private static BasicNameValuePair setDeviceType(String devType) {
		return new BasicNameValuePair(TAG_DEVICE_TYPE, devType);
	}
	private static BasicNameValuePair setDeviceNewPassword(String pwd) {
		return new BasicNameValuePair(TAG_DEV_NEW_PWD, pwd);
	}

	/**
	 * Posts email and password as a UTF-8 form body. It returns the body text, RESP_HAS_NO_NETWORK
	 * on an unresolved host, or null on other I/O or protocol failures. Its finally block shuts
	 * down the client's connection manager whether or not the call succeeded.
	 */
	public static String UserAPI_login(String email, String password) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_LOGIN));	    	 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setEmail(email));
			params.add(setPassword(password));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = RESP_HAS_NO_NETWORK;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Glog.I(TAG, "UserAPI_login response = " + result);
		return result;
	}
	
	/**
	 * Same form as login plus domain_name, set to CLOUD_DOMAIN_NAME, and an Accept-Language
	 * header. get_language is called twice here, once for the header and once for the log line,
	 * and each call reads the default locale again.
	 */
	public static String UserAPI_Signup(String email, String password) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_SIGNUP));
			httpPost.addHeader(HEADER_LANGUAGE, get_language()); // get language
			Glog.I(TAG, "UserAPI_Signup language = " + get_language());
			//Add parameters into Http method
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setEmail(email));
			params.add(setPassword(password));
			params.add(setDomainName(CLOUD_DOMAIN_NAME));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = RESP_HAS_NO_NETWORK;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "UserAPI_Signup response = " + result);
		return result;
	}
	
	/**
	 * Returns the default locale's language code, rewritten where the server's code differs. Only
	 * the language part is compared, so every Chinese locale, zh_CN included, becomes "zh-Hant".
	 * "iw" becomes "he". Any other code passes through, e.g. en_US gives "en".
	 */
	public static String get_language() {
		String language = Locale.getDefault().getLanguage();
		
		//Because some language (ex: Chinese) has sub-language, we need to check all language in-one.
		if(language.equals(Locale.CHINESE.getLanguage())) {
			language = VSAAS_LANGUAGE_CHINESE;
		} else if (language.equals(ANDROID_LANGUAGE_HEBREW))
			language = VSAAS_LANGUAGE_HEBREW;
		
		return language;
	}
	
	/**
	 * Posts email and domain_name with Accept-Language. Its failure handling matches signup:
	 * RESP_HAS_NO_NETWORK on an unresolved host, null otherwise.
	 */
	public static String UserAPI_ForgotPassword(String email) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {				
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_FORGOT_PASSWORD));
			httpPost.addHeader(HEADER_LANGUAGE, get_language());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setEmail(email));
			params.add(setDomainName(CLOUD_DOMAIN_NAME));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = RESP_HAS_NO_NETWORK;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "UserAPI_ForgotPassword response = " + result);
		return result;
	}
	
	/**
	 * Sends old and new password as a form body using the PATCH verb through HttpPatch, authorized
	 * by the token. With no separate UnknownHostException branch, an unresolved host falls into
	 * the IOException catch and yields null instead of RESP_HAS_NO_NETWORK.
	 */
	public static String UserAPI_ChangePassword(String token, String old_pwd, String new_pwd) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPatch httpPatch = null;
		try {				
			httpClient = new DefaultHttpClient();
			httpPatch = new HttpPatch(getUri(METHOD_CHANGE_PASSWORD));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setOldPassword(old_pwd));
			params.add(setNewPassword(new_pwd));
			httpPatch.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPatch.addHeader(HEADER_AUTH, HEADER_JWT + token);
			result = EntityUtils.toString(httpClient.execute(httpPatch).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "UserAPI_ChangePassword response = " + result);
		return result;
	}
	
	public static String UserAPI_SendActiveEmail(String email) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPatch httpPatch = null;
		
		try {
			httpClient = new DefaultHttpClient();
			httpPatch = new HttpPatch(getUri(String.format(METHOD_SEND_ACTIVE_EMAIL, email)));
			httpPatch.addHeader(HEADER_LANGUAGE, get_language());	
			Glog.I(TAG,"UserAPI_SendActiveEmail language = " + get_language());
			// Add parameters into Http method
            List<NameValuePair> params = new ArrayList<NameValuePair>();	
			params.add(setDomainName(CLOUD_DOMAIN_NAME));
			httpPatch.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			result = EntityUtils.toString(httpClient.execute(httpPatch).getEntity());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = RESP_HAS_NO_NETWORK;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "UserAPI_ACTIVE_EMAIL response = " + result);
		return result;

	}
	/**
	 * Sends email as a query parameter on a GET with no Authorization header. Failures, including
	 * an unresolved host, return null.
	 */
	public static String UserAPI_Logout(String email) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		try {
			httpClient = new DefaultHttpClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setEmail(email));
			String url = getUri(METHOD_LOGOUT).toString();
			// params is built just above, so this branch always runs and the query is always
			// appended.
			if (params != null) {
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;
			}
			httpGet = new HttpGet(url);
			result = EntityUtils.toString(httpClient.execute(httpGet).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "UserAPI_Logout response = " + result);
		return result;
	}
	
	/**
	 * Lists the token owner's devices with GET. The body is decoded explicitly as UTF-8, whereas
	 * the other calls leave the charset to EntityUtils' default handling.
	 */
	public static String DevicecAPI_GetList(String token) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		try {
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(getUri(METHOD_DEVICE_LIST));
			httpGet.addHeader(HEADER_AUTH, HEADER_JWT+token);
			result = EntityUtils.toString(httpClient.execute(httpGet).getEntity(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "DevicecAPI_GetList response = " + result);
		return result;
	}
	
	/**
	 * Posts all seven device fields in a fixed order, each sent even when null or empty, with the
	 * token in the Authorization header.
	 */
	public static String DevicecAPI_Add(String token, String uid, String account, String password, String nickname, String channel, String devClassCode, String devType) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_DEVICE_ADD));	
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setUID(uid));
			params.add(setAccount(account));
			params.add(setPassword(password));
			params.add(setNickname(nickname));
			params.add(setChannel(channel));
			params.add(setDeviceClassCode(devClassCode));
			params.add(setDeviceType(devType));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPost.addHeader(HEADER_AUTH, HEADER_JWT+token);
			result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "DevicecAPI_Add response = " + result);
		return result;
	}
	
	/**
	 * Builds the path from the UID, so "ABC123" gives "/my/d/ABC123/". This is the same prefix as
	 * the list call, but with the DELETE verb.
	 */
	public static String DevicecAPI_Del(String token, String deviceUid) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpDelete httpDel = null;
		try {				
			httpClient = new DefaultHttpClient();
			httpDel = new HttpDelete(getUri(METHOD_DEVICE_DELETE+deviceUid+"/"));
			httpDel.addHeader(HEADER_AUTH, HEADER_JWT+token);
			result = EntityUtils.toString(httpClient.execute(httpDel).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "DevicecAPI_Del response = " + result);
		return result;
	}
	
	/**
	 * Uses PUT on "/d/update/<uid>/". Nickname and password are optional, and the server only
	 * receives the fields that are present.
	 */
	public static String DeviceAPI_Update(String token, String uid, String devType, String nickname, String password) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPut httpPut = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPut = new HttpPut(getUri(METHOD_DEVICE_UPDATE+uid+"/"));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null or empty nickname or password is left out of the body rather than sent blank.
			// Nickname "Cam" with an empty password sends nickname and type only.
			if(nickname != null && !nickname.isEmpty()){
				params.add(setNickname(nickname));
			}
			if(password != null && !password.isEmpty()) {
				params.add(setDeviceNewPassword(password));
			}
			// type is always sent, even when neither optional field is.
			params.add(setDeviceType(devType));
			httpPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPut.addHeader(HEADER_AUTH, HEADER_JWT+token);
			result = EntityUtils.toString(httpClient.execute(httpPut).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "DeviceAPI_Update response = " + result);
		return result;
	}
	
	/**
	 * Posts uid and the new device password under the key new_pwd, the same key the account
	 * password change uses. DeviceAPI_Update uses new_password instead.
	 */
	public static String DeviceAPI_ChangeDevicePassword(String token, String uid, String password) {
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_DEVICE_CHANGE_PWD));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setUID(uid));
			params.add(setNewPassword(password));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpPost.addHeader(HEADER_AUTH, HEADER_JWT+token);
			result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Glog.I(TAG, "DeviceAPI_ChangePwd response = " + result);
		return result;
	}
	
	//Get and recover JSon Web Token
	public static String JWT_Auth(String email, String password) {
		// Posts email and password and extracts only the token string from a JSON reply. It
		// returns null on a non-200 status, a reply without a token field, or any other exception,
		// and RESP_HAS_NO_NETWORK on an unresolved host. Callers must compare against that
		// constant before using the result as a token.
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(getUri(METHOD_GET_TOKEN));	    	 
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(setEmail(email));
			params.add(setPassword(password));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// A non-200 status skips reading the body, so result stays null.
			if(response.getStatusLine().getStatusCode() == 200) {	//Server response OK (200 : OK)
				String resp = EntityUtils.toString(response.getEntity());
				try {
					// A body that is not JSON, or that lacks the "token" key, throws JSONException
					// and leaves result null.
					result = new JSONObject(resp).getString(TAG_TOKEN);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Returning from inside the catch still runs the finally block, so the connection
			// manager is shut down on this path too.
			return RESP_HAS_NO_NETWORK;
		} catch (Exception e) {
			// Any other failure, including an IOException or a runtime exception, is logged and
			// leaves result null.
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Log only whether a token was received, never the token itself
		Glog.I(TAG, "JWT_Auth token received = " + (result != null));
		return result;
	}
	
	/**
	 * Builds the absolute URI for an endpoint path. It returns null if the base address in
	 * vsaas.url cannot be parsed.
	 */
	private static URI getUri(String method) {
        URI url = null;
		try {
			// The setting vsaas.url (scheme://host:port) points the calls at another server.
			URI base = new URI(System.getProperty("vsaas.url", SERVICE_SCHEME + "://" + SERVICE_URL + ":" + SERVICE_PORT));
			// Only the base's scheme, host and port are kept, and any path in vsaas.url is dropped
			// in favour of method. A base without a port gives getPort -1, which the constructor
			// omits. With the defaults and method "/u/login/", the result is scheme https, the
			// default host, port 443 and path /u/login/.
			url = new URI(base.getScheme(), null, base.getHost(), base.getPort(), method, null, null);
			Glog.D(TAG, "getUri = " + url.toString());
		} catch (URISyntaxException e) {
			// On a malformed base, url stays null and that null is returned to the calling method.
			e.printStackTrace();
		}
        return url;
	}
	
	/**
	 * Reuses HttpPost's request-body handling and changes only the verb written in the request
	 * line, via getMethod. The password-change and activation-email calls use it to send form
	 * bodies with PATCH.
	 */
	public static class HttpPatch extends HttpPost {
		public static final String METHOD_PATCH = "PATCH";

        public HttpPatch(final URI uri) {
			super(uri);
		}

        public HttpPatch(final String url) { super(url); }

		@Override
		public String getMethod() {
			return METHOD_PATCH;
		}
	}
	
}
