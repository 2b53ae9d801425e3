/*
 * Supplies the status page URLs from Env, one for the pad layout and one for the phone layout, to
 * SettingsPageFragment.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsStatusFragment extends SettingsPageFragment {

	public SettingsStatusFragment() {
		super();
	}

	public SettingsStatusFragment(View view) {
		super(view);
	}

	@Override
	protected String getUrlForPad() {
		return Env.Settings_Status_Pad;
	}

	@Override
	protected String getUrlForPhone() {
		return Env.Settings_Status_Phone;
	}

	/**
	 * Overrides only to call the superclass, so the page view comes wholly from
	 * SettingsPageFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
