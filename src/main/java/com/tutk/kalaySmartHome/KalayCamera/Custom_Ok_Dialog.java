package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.smarthome.R;

/**
 * A message with one button. The button closes the dialog and tells the registered listener,
 * with the request code the dialog was made with; a notice made without one tells no listener.
 */
public class Custom_Ok_Dialog extends Dialog {

	public interface DialogListener {
		void click(int request);
	}

	private static DialogListener listener;
	private final String message;
	private final String button;
	private final Integer request;

	public Custom_Ok_Dialog(Context context, String message, String button) {
		this(context, message, button, null);
	}

	public Custom_Ok_Dialog(Context context, String message, String button, int request) {
		this(context, message, button, Integer.valueOf(request));
	}

	private Custom_Ok_Dialog(Context context, String message, String button, Integer request) {
		super(context);
		this.message = message;
		this.button = button;
		this.request = request;
	}

	/** One listener serves every such dialog; null removes it. */
	public static void registDialogListener(DialogListener dialogListener) {
		listener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_ok_dialog);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		Button ok = (Button) findViewById(R.id.dialog_ok);
		ok.setText(button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null && request != null)
					listener.click(request);
			}
		});
	}
}
