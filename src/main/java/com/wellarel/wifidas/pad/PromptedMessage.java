package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsaro.skyvault.R;

/**
 * Says what to do while a target folder is chosen.
 */
public class PromptedMessage extends WifiDasFragment {
	private TextView promptedMessage;
	private int messageId;

	public PromptedMessage() {
	}

	public PromptedMessage(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.prompted_message, container, false);
		promptedMessage = (TextView) v.findViewById(R.id.promptedMessage);
		if (messageId != 0) {
			promptedMessage.setText(messageId);
		}
		return v;
	}

	/**
	 * Kept until the view exists, when it is set before the pane is first shown.
	 */
	public void setMessage(int resId) {
		messageId = resId;
		if (promptedMessage != null) {
			promptedMessage.setText(resId);
		}
	}
}
