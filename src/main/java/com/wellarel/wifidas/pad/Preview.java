/*
 * Inflates the preview layout into a pane with no state or listeners; built with a container view,
 * it records that container's id through WifiDasFragment.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsaro.skyvault.R;

/**
 * The content area's idle view.
 */
public class Preview extends WifiDasFragment {

	public Preview() {
	}

	public Preview(View fragment_container) {
		super(fragment_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preview, container, false);
	}
}
