package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsaro.skyvault.R;

/**
 * Shown in add-to-playlist mode: add the checked files, or go back. Its buttons call
 * Main.button_Go from the layout.
 */
public class AddPlayListMenu extends WifiDasFragment {

	public AddPlayListMenu() {
	}

	public AddPlayListMenu(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.addplaylist_menu, container, false);
	}
}
