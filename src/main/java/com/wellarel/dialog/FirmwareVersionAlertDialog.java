package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;

// SKELETON: to be written for real.
public class FirmwareVersionAlertDialog extends AlertDialog {
	public FirmwareVersionAlertDialog(Context context) {
		super(context);
	}
}
