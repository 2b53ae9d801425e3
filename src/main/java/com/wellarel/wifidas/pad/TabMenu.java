/*
 * Holds the three tab buttons (wifi, device, tran) and switches their look between states, using a
 * phone or tablet layout. buttonWifiClicked and buttonDeviceClicked show the wifi and device
 * buttons, draw the chosen one as selected and hide tran. buttonTranClicked hides those two, both
 * unselected, and shows only tran. The view starts in the device state. All three methods use
 * fields set in onCreateView, so they must be called only after the view is created.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

public class TabMenu extends WifiDasFragment {
	private View v;
	private Button btnWifi;
	private Button btnDevice;
	private Button btnTran;

	public TabMenu() {
	}

	public TabMenu(View view) {
		super(view);
	}

	public void buttonDeviceClicked() {
		btnWifi.setBackgroundResource(R.drawable.tab_button_unselect_wifi);
		btnDevice.setBackgroundResource(R.drawable.tab_button_selected_device);

		btnWifi.setVisibility(Button.VISIBLE);
		btnDevice.setVisibility(Button.VISIBLE);
		btnTran.setVisibility(Button.GONE);
	}
	
	public void buttonTranClicked() {
		btnWifi.setBackgroundResource(R.drawable.tab_button_unselect_wifi);
		btnDevice.setBackgroundResource(R.drawable.tab_button_unselect_device);

		btnWifi.setVisibility(Button.GONE);
		btnDevice.setVisibility(Button.GONE);
		btnTran.setVisibility(Button.VISIBLE);
	}
	
	public void buttonWifiClicked() {
		btnWifi.setBackgroundResource(R.drawable.tab_button_selected_wifi);
		btnDevice.setBackgroundResource(R.drawable.tab_button_unselect_device);

		btnWifi.setVisibility(Button.VISIBLE);
		btnDevice.setVisibility(Button.VISIBLE);
		btnTran.setVisibility(Button.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (CompatibilityUtil.isPhone())
			v = inflater.inflate(R.layout.tab_menu_phone, container, false);
		else
			v = inflater.inflate(R.layout.tab_menu, container, false);
		
		btnWifi = (Button)v.findViewById(R.id.btn_wifi);
		btnDevice = (Button)v.findViewById(R.id.btn_device);
		btnTran = (Button)v.findViewById(R.id.btn_tran);
		
		btnTran.setVisibility(Button.GONE);
		
		buttonDeviceClicked();
		
		return v;
	}
}
