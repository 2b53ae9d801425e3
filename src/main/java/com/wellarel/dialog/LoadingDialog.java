package com.wellarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

/**
 * Only the instance made by createDialog is tracked. Creating another one dismisses the previous
 * one.
 */
public class LoadingDialog extends Dialog {
	public static interface LoadingDialogListener {
		public void onCancelClick(DialogInterface dialog);
	}
	
	private static LoadingDialog showedDialog;
	
	/**
	 * At most one tracked dialog is open at a time. Dismissing the old one, if it is still open, also
	 * fires its listener.
	 */
	public static LoadingDialog createDialog(Context context, boolean showCancel) {
		if ( showedDialog!=null) {
			showedDialog.dismiss();
		}
		showedDialog = new LoadingDialog(context, showCancel);
		return showedDialog;
	}
		
	Context context;
	private ImageView icon;
	
	private Button btnCancel;
	/**
	 * The default no-op listener lets dismiss and back press always call onCancelClick without a
	 * null check.
	 */
	private LoadingDialogListener listener = new LoadingDialogListener(){
		@Override
		public void onCancelClick(DialogInterface dialog) {}
	};
	private AnimationDrawable loadingAnimation;
	public LoadingDialog(Context context, int theme, boolean showButton) {
		super(context, theme);
		this.init(context, showButton);
	}
	
	protected LoadingDialog(Context context, boolean showCancel) {
		super(context);
		this.init(context, showCancel);		
	}
	
	@Override
	public void dismiss() {
		// This runs on every dismissal: the cancel button, createDialog and other callers.
		// Listeners see all of them as a cancel. A dismissed dialog is no longer tracked.
		listener.onCancelClick(LoadingDialog.this);
		if (showedDialog == this) showedDialog = null;
		super.dismiss();
	}
	
	private void init(Context context, boolean showButton) {
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		this.context = context;
		if (CompatibilityUtil.isPhone()) {
			this.setContentView(R.layout.loading_dialog);
		} else {
			this.setContentView(R.layout.loading_dialog_for_pad);		
		}
		
		icon = (ImageView) this.findViewById(R.id.icon);
		// The icon background must be an AnimationDrawable in both layouts, or this cast throws.
		loadingAnimation = (AnimationDrawable) icon.getBackground();
		
		btnCancel = (Button) this.findViewById(R.id.cancel);
		if (!showButton) btnCancel.setVisibility(View.GONE);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.this.dismiss();	
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back cancels the dialog, and so dismisses it, which tells the listener.
		super.onBackPressed();
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// An AnimationDrawable will not run before its window is attached, so it starts on focus
		// changes and not in init.
		loadingAnimation.start();
	}
	
	public void setLoadingDialogListener(LoadingDialogListener listener) {
		this.listener = listener;			
	}
}
