package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// SKELETON: to be written for real.
public abstract class SettingsPageFragment extends WifiDasFragment {
	public SettingsPageFragment() {
	}

	public SettingsPageFragment(View v) {
		super(v);
	}

	protected abstract String getUrlForPad();

	protected abstract String getUrlForPhone();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
