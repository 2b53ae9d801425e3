/*
 * Keeps one alert per context in a static field. instance() returns the cached dialog while it was
 * built for the same context and builds a new one otherwise, so repeated calls from one screen
 * reuse a single dialog. The positive button opens the system's wireless or Wi-Fi settings as a
 * new task.
 */
package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

/**
 * Says that no device was found, and offers the system's Wi-Fi settings. One dialog is kept for
 * the context it was made with.
 */
public class ConnectionAlertDialog extends AlertDialog {
	private static ConnectionAlertDialog instance;

	public static ConnectionAlertDialog instance(Context context) {
		// Contexts are compared by identity. A new activity object, even of the same class,
		// replaces the cached dialog.
		if (instance == null || instance.ownerContext != context) {
			instance = new ConnectionAlertDialog(context);
		}
		return instance;
	}

	private final Context ownerContext;

	private ConnectionAlertDialog(final Context context) {
		super(context);
		ownerContext = context;
		// The title string takes the app's name as its format argument.
		setTitle(context.getString(R.string.dialog_connection_alert_title, context.getString(R.string.app_name)));
		setMessage(context.getString(R.string.dialog_connection_alert_message));

		setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_connection_alert_setting_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same settings screen as Main's status icon.
						Intent intent;
						if (CompatibilityUtil.isKindleFire()) {
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						}
						// The kept context need not be an activity, and starting an activity from
						// any other context needs FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
