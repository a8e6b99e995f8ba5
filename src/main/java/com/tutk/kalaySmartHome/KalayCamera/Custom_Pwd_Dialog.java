/*
 * Shows a prompt and a password field from a layout. OK dismisses the dialog and passes the
 * field's text to the one static listener; Cancel only dismisses it.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.smarthome.R;

/**
 * Asks for a password. OK closes the dialog and hands the password typed to the registered
 * listener; Cancel only closes it.
 */
public class Custom_Pwd_Dialog extends Dialog {

	public interface PwdDialogListener {
		void ok(String password);
	}

	/**
	 * Static and shared by every instance. The last SetDialogListener() call wins, and with null,
	 * OK just closes the dialog.
	 */
	private static PwdDialogListener listener;
	private final String prompt;

	public Custom_Pwd_Dialog(Context context, String prompt) {
		super(context);
		this.prompt = prompt;
	}

	public static void SetDialogListener(PwdDialogListener dialogListener) {
		listener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_pwd_dialog);
		((TextView) findViewById(R.id.dialog_message)).setText(prompt);
		// Final so the click handler can read it; the text is taken when OK is pressed, right
		// after dismiss().
		final EditText password = (EditText) findViewById(R.id.dialog_password);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null)
					listener.ok(password.getText().toString());
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There is no listener call here, so a cancelled prompt gives the caller no
				// callback at all.
				dismiss();
			}
		});
	}
}
