/*
 * Shows a message with OK and Cancel from a layout. Each button dismisses the dialog first and
 * then calls the matching method of the one static listener.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tutk.smarthome.R;

/**
 * A question with OK and Cancel. Either button closes the dialog and tells the registered
 * listener.
 */
public class Custom_OkCancle_Dialog extends Dialog {

	public interface OkCancelDialogListener {
		void ok();

		void cancel();
	}

	/**
	 * Static, so every instance shares it. The last SetDialogListener() call wins, and null makes
	 * both buttons only close the dialog.
	 */
	private static OkCancelDialogListener listener;
	private final String message;

	public Custom_OkCancle_Dialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	public static void SetDialogListener(OkCancelDialogListener dialogListener) {
		listener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_ok_cancel_dialog);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so a listener that opens
				// another dialog does so after this one closes.
				dismiss();
				if (listener != null)
					listener.ok();
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null)
					listener.cancel();
			}
		});
	}
}
