package appteam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

/**
 * Small helpers the screens share: the soft keyboard, the network state, device strings and the
 * storage permission.
 */
public class Utils {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/** A touch on any view of the tree but a text field hides the soft keyboard. */
	public static void setupAutoHideSoftKeyboard(final Activity activity, View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					View focus = activity.getCurrentFocus();
					if (focus != null)
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				setupAutoHideSoftKeyboard(activity, ((ViewGroup) view).getChildAt(i));
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The text of a NUL-terminated byte field, as a device sends it. */
	public static String getString(byte[] data) {
		int end = 0;
		while (end < data.length && data[end] != 0)
			end++;
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}

	/** Asks for the storage permission when the app does not have it yet. */
	public static void verifyStoragePermissions(Activity activity) {
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE);
	}
}
