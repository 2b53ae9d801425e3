package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsaro.skyvault.R;

/**
 * Switches the queue screen between the transmission, finished and failed lists. Its buttons
 * call Main.button_Go from the layout.
 */
public class QueueMenu extends WifiDasFragment {

	public QueueMenu() {
	}

	public QueueMenu(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.queue_menu, container, false);
	}
}
