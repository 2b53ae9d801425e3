package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsaro.skyvault.R;

/**
 * Home, Up, Edit and Menu. Its buttons call Main.button_Go from the layout.
 */
public class MainMenu extends WifiDasFragment {
	private View menuButton;

	public MainMenu() {
	}

	public MainMenu(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_menu, container, false);
		menuButton = v.findViewById(R.id.btn_Menu);
		return v;
	}

	/**
	 * The anchor of the quick menu.
	 */
	public View getMenuButton() {
		return menuButton;
	}
}
