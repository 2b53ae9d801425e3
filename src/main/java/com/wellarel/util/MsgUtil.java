package com.wellarel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.calsaro.skyvault.R;

public class MsgUtil {

	/**
	 * An alert dialog with the alert title and one OK button.
	 */
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert_title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static void alertToast(Context context, String message) {
		alertToast(context, message, false);
	}

	/**
	 * A long toast when longTime is set, a short one otherwise.
	 */
	public static void alertToast(Context context, String message, boolean longTime) {
		Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
