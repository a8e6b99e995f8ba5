package stubserver;

import com.tutk.smarthome.VSaaS_JSON_API;

import java.net.URL;

/** For the tests: an account on the cloud stand-in, as its owner signs it up and follows the activation mail. */
public final class CloudAccount {

	/** Points the app at this cloud, signs the account up and activates it; returns its token. */
	public static String activated(CloudServer cloud, String email, String password) throws Exception {
		System.setProperty("vsaas.url", cloud.url());
		VSaaS_JSON_API.UserAPI_Signup(email, password);
		String mail = cloud.mails().get(cloud.mails().size() - 1);
		new URL(mail.substring(mail.indexOf("http"))).openStream().close();
		return VSaaS_JSON_API.JWT_Auth(email, password);
	}
}
