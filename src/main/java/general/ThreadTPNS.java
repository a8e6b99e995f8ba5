package general;

import android.content.Context;

import com.tutk.Logger.Glog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Maps (op 2) or unmaps (op 1) a device UID to this phone's push token at the push server, so that
 * the device's events reach the phone, at most one per interval of the device's setting. The token
 * comes from the push registration (IOTC_GCM_IntentService). The setting tpns.url points the
 * requests at another server.
 */
public class ThreadTPNS extends Thread {

	private static final String TAG = "ThreadTPNS";
	public static final int OP_UNMAP = 1;
	public static final int OP_MAP = 2;
	/** The push token, kept by the registration in these preferences. */
	public static final String PREFS = "Push";
	public static final String PREF_TOKEN = "token";
	/** Seconds between two notices of a device, by the index of its "Interval" setting; index 6 is never. */
	private static final int[] INTERVAL_SECONDS = { 0, 30, 60, 300, 600, 1800 };

	public static boolean mSupportBaidu = false;

	private final Context context;
	private final String uid;
	private final int op;
	private final int type;

	public ThreadTPNS(Context context, String uid, int op, int type) {
		this.context = context.getApplicationContext();
		this.uid = uid;
		this.op = op;
		this.type = type;
	}

	/** The interval of a setting's index; 0 for none set (-1), and no notice ever for index 6. */
	public static int getIntervalSecond(int index) {
		return index < 0 ? 0 : index < INTERVAL_SECONDS.length ? INTERVAL_SECONDS[index] : Integer.MAX_VALUE;
	}

	@Override
	public void run() {
		String token = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);
		if (token == null) {
			Glog.W(TAG, "no push token yet, " + uid + " is not " + (op == OP_MAP ? "mapped" : "unmapped"));
			return;
		}
		int interval = context.getSharedPreferences("Interval", Context.MODE_PRIVATE).getInt(uid, -1);
		try {
			URL url = new URL(System.getProperty("tpns.url", "http://push.example") + "/tpns?cmd=" + (op == OP_MAP ? "reg_mapping" : "rm_mapping")
					+ "&appid=" + URLEncoder.encode(context.getPackageName(), "UTF-8") + "&uid=" + URLEncoder.encode(uid, "UTF-8")
					+ "&token=" + URLEncoder.encode(token, "UTF-8") + "&type=" + type + "&interval=" + getIntervalSecond(interval));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try (InputStream in = connection.getInputStream()) {
				Glog.D(TAG, uid + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			Glog.E(TAG, uid + ": the push server can't be reached, " + e);
		}
	}
}
