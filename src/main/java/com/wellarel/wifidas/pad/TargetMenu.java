package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsaro.skyvault.R;

/**
 * Shown while the target folder of an upload or download is chosen: up, select and cancel.
 * Its buttons call Main.button_Go from the layout.
 */
public class TargetMenu extends WifiDasFragment {

	public TargetMenu() {
	}

	public TargetMenu(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.target_menu, container, false);
	}
}
