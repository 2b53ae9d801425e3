/*
 * Supplies InputDialog with the new-folder title and message, and starts the input empty.
 */
package com.wellarel.dialog;

import android.content.Context;

import com.calsaro.skyvault.R;

public class NewFolderDialog extends InputDialog {

	public NewFolderDialog(Context context) {
		super(
				context, 
				context.getString(R.string.dialog_new_folder_title),
				context.getString(R.string.dialog_new_folder_message),
				"");
	}
}
