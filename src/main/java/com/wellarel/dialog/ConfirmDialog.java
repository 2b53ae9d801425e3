/*
 * Both buttons hand the dialog itself to one optional listener. Each click reads the listener
 * field only when it happens, so the listener may be set after construction, even while the dialog
 * is showing.
 */
package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calsaro.skyvault.R;

/**
 * Asks the user to confirm: a title, a message, OK and Cancel.
 */
public class ConfirmDialog extends AlertDialog {
	public static interface ConfirmDialogListener {
		public void onOkClick(DialogInterface dialog);

		public void onCancelClick(DialogInterface dialog);
	}

	private ConfirmDialogListener listener;

	public ConfirmDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a click only closes the dialog, since AlertDialog
				// dismisses itself after any of its buttons.
				if (listener != null) {
					listener.onOkClick(dialog);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancelClick(dialog);
				}
			}
		});
	}

	public void setConfirmDialogListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}
}
