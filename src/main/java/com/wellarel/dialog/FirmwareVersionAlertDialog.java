package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellarel.wifidas.pad.Env;
import com.calsaro.skyvault.R;

/**
 * Tells that the device's firmware is older than the one this app expects: the device's version
 * and the new one (Env.WiFi_Now_Show_FirmwareVersion), and an OK button that closes it.
 */
public class FirmwareVersionAlertDialog extends AlertDialog {
	/**
	 * @param deviceVersion the device's version as it answers it, eight digits such as "01010100"
	 */
	public FirmwareVersionAlertDialog(Context context, String deviceVersion) {
		super(context);
		setTitle(context.getString(R.string.firmware_alert_title));
		setMessage(context.getString(R.string.firmware_current_version_title) + " " + showVersion(deviceVersion) + "\n"
				+ context.getString(R.string.firmware_new_version_title) + " " + Env.WiFi_Now_Show_FirmwareVersion);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Shows an eight-digit version in the form of Env.WiFi_Now_Show_FirmwareVersion: its first three
	 * pairs of digits as numbers, so "01010100" is "1.1.1" (as "01010200" is "1.1.2"). Any other
	 * answer is shown as it came.
	 */
	private static String showVersion(String version) {
		if (!version.matches("\\d{8}")) {
			return version;
		}
		return Integer.parseInt(version.substring(0, 2)) + "." + Integer.parseInt(version.substring(2, 4)) + "."
				+ Integer.parseInt(version.substring(4, 6));
	}
}
