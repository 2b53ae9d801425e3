/*
 * Supplies InputDialog with the rename title and message, and fills the input with the caller's
 * current name.
 */
package com.wellarel.dialog;

import android.content.Context;

import com.calsaro.skyvault.R;

public class RenameDialog extends InputDialog {
	

	public RenameDialog(Context context, String initialValue) {
		super(
				context, 
				context.getString(R.string.dialog_rename_title),
				context.getString(R.string.dialog_rename_message),
				initialValue);
	}
}
