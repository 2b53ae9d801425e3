package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.wellarel.util.ApDataEntity;

// SKELETON: to be written for real.
public class ApConnectDialog extends AlertDialog {
	public static interface ApConnectDialogListener {
		public void onOpenDialog();

		public void onDismissDialog();

		public void onConnectAP();

		public void onForgetAP();
	}

	public ApConnectDialog(Context context, ApDataEntity ap) {
		super(context);
	}

	public void setListener(ApConnectDialogListener listener) {
	}
}
