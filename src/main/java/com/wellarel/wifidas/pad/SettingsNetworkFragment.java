/*
 * Network settings page: it gives SettingsPageFragment the Env addresses for the pad and phone
 * layouts and keeps its view creation unchanged.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsNetworkFragment extends SettingsPageFragment {

	public SettingsNetworkFragment() {
	}

	public SettingsNetworkFragment(View v) {
		super(v);
	}

	@Override
	protected String getUrlForPad() {
		return Env.Settings_Network_Pad;
	}

	@Override
	protected String getUrlForPhone() {
		return Env.Settings_Network_Phone;
	}

	/**
	 * Only calls super, so view creation stays with SettingsPageFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
