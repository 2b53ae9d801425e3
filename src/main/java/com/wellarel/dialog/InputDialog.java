/*
 * Inflates a layout with a message and a prefilled text field. Both buttons pass the field's
 * current text to one optional listener, so Cancel also reports what was typed. The listener is
 * read at click time, so it may be set after construction; with none set, either button only
 * closes the dialog.
 */
package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsaro.skyvault.R;

/**
 * A dialog that asks for one line of text: a message above a text field, with OK and Cancel.
 */
public class InputDialog extends AlertDialog {
	public static interface InputDialogListener {
		public void onOkClick(DialogInterface dialog, String inputText);

		public void onCancelClick(DialogInterface dialog, String inputText);
	}

	private EditText edit;
	private InputDialogListener listener;

	public InputDialog(Context context, String title, String message, String initialValue) {
		super(context);
		// Inflated with no parent because setView places it inside the dialog's own frame.
		View view = LayoutInflater.from(context).inflate(R.layout.rename_alert_dialog, null);
		((TextView) view.findViewById(R.id.mText)).setText(message);
		edit = (EditText) view.findViewById(R.id.mEdit);
		edit.setText(initialValue);
		setTitle(title);
		setView(view);

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The text is read at the click, so the listener gets the user's edit rather
					// than initialValue.
					listener.onOkClick(dialog, edit.getText().toString());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancelClick(dialog, edit.getText().toString());
				}
			}
		});
	}

	public void setInputDialogListener(InputDialogListener listener) {
		this.listener = listener;
	}
}
