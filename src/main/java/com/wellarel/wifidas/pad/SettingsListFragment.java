/*
 * Builds the settings menu, where each row opens a settings page in the content pane. The
 * reset-to-default and power-off rows instead ask for confirmation and then send the matching Env
 * request through NetUtil.doRequest. Every row except slideshow first calls checkConnection, so
 * without a device connection a tap only starts WiFi auto-connect. The reset and power-off rows
 * appear only when Env.def_resetdefault and Env.def_poweroff are set. Page rows also call
 * showContentForPhone on the hosting activity, which must be a Main.
 */
package com.wellarel.wifidas.pad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellarel.dialog.ConfirmDialog;
import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.util.CompatibilityUtil;
import com.wellarel.util.FragmentUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.util.Timer;

public class SettingsListFragment extends WifiDasFragment {
	private View v;

	/**
	 * The system, network and security rows get no setClickable call, but setOnClickListener makes
	 * a view clickable, so they still respond.
	 */
	private LinearLayout layoutSlideShow, layoutWifiNetworks, layoutStatus,
			layoutSystem, layoutDefault, layoutPoweroff, layoutNetwork,
			layoutSecurity;

	protected ConnectionAlertDialog connectionAlertDialog;

	public SettingsListFragment() {
		WifiDasApp.v("Settings called");
	}

	public SettingsListFragment(View v) {
		super(v);
		WifiDasApp.v("Settings View called");
	}

	public Timer increaseTimer;
	public Timer decreaseTimer;
	public boolean LongClicking;

	/**
	 * Returns the current state. When disconnected, it starts autoConnectWiFi and returns false at
	 * once without waiting on the result, so that tap opens nothing; a later tap sees the new
	 * state.
	 */
	private boolean checkConnection() {
		boolean connected = true;

		if (!WifiDasConnectionManager.instance().isConnect()) {
			WifiDasConnectionManager.instance().autoConnectWiFi();
			connected = false;
		} else {
			connected = true;
		}

		return connected;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WifiDasApp.d("Create Settings List View");

		v = inflater.inflate(R.layout.settings_list, container, false);

		if (CompatibilityUtil.isTablet()) {
			// setPadding takes pixels, so the tablet margin is 40 px left and right and 30 px top
			// and bottom at any screen density.
			v.findViewById(R.id.settings_body).setPadding(40, 30, 40, 30);
		}

		layoutSlideShow = (LinearLayout) v.findViewById(R.id.slideshow_layout);
		layoutWifiNetworks = (LinearLayout) v
				.findViewById(R.id.wifi_aps_layout);
		layoutStatus = (LinearLayout) v.findViewById(R.id.status_layout);
		layoutSystem = (LinearLayout) v.findViewById(R.id.system_layout);
		layoutNetwork = (LinearLayout) v.findViewById(R.id.network_layout);
		layoutSecurity = (LinearLayout) v.findViewById(R.id.security_layout);

		layoutDefault = (LinearLayout) v.findViewById(R.id.default_layout);
		layoutPoweroff = (LinearLayout) v.findViewById(R.id.poweroff_layout);

		// A GONE row takes no space and gets no taps, though its listener is still set below.
		if (Env.def_resetdefault) {
			layoutDefault.setVisibility(View.VISIBLE);
		} else {
			layoutDefault.setVisibility(View.GONE);
		}

		if (Env.def_poweroff) {
			layoutPoweroff.setVisibility(View.VISIBLE);
		} else {
			layoutPoweroff.setVisibility(View.GONE);
		}

		layoutSlideShow.setClickable(true);
		layoutWifiNetworks.setClickable(true);
		layoutStatus.setClickable(true);
		layoutDefault.setClickable(true);
		layoutPoweroff.setClickable(true);

		// Slideshow opens without checkConnection, unlike the other rows.
		layoutSlideShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each page fragment gets the content pane view and replaces what is shown there.
				// The cast to Main throws ClassCastException if another activity hosts this
				// fragment.
				SettingsSlideshowFragment slideshow = new SettingsSlideshowFragment(
						getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(slideshow,
						getActivity().getSupportFragmentManager());

				((Main) getActivity()).showContentForPhone();

			}

		});

		layoutWifiNetworks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsWifiNetworksFragment wifiNetworks = new SettingsWifiNetworksFragment(
							getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(wifiNetworks,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}

		});

		layoutStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsStatusFragment status = new SettingsStatusFragment(
							getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(status,
							getActivity().getSupportFragmentManager());
					((Main) getActivity()).showContentForPhone();
				}
			}

		});

		layoutSystem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsSystemFragment system = new SettingsSystemFragment(
							getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(system,
							getActivity().getSupportFragmentManager());
					((Main) getActivity()).showContentForPhone();
				}
			}

		});

		layoutNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsNetworkFragment network = new SettingsNetworkFragment(
							getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(network,
							getActivity().getSupportFragmentManager());
					((Main) getActivity()).showContentForPhone();
				}
			}

		});

		layoutSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsSecurityFragment security = new SettingsSecurityFragment(
							getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(security,
							getActivity().getSupportFragmentManager());
					((Main) getActivity()).showContentForPhone();
				}
			}

		});

		layoutDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					// Nothing is sent until OK is pressed; Cancel does nothing.
					ConfirmDialog confirmDialog = new ConfirmDialog(context,
							context.getString(R.string.default_title),
							context.getString(R.string.default_message));
					confirmDialog
							.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onOkClick(DialogInterface dialog) {
									try {
										// A failed request is only logged, with no message to the
										// user. The debug line is written only after doRequest
										// returns.
										NetUtil.doRequest(Env.WiFi_ResetDefault);
										WifiDasApp
												.d("software reset to default");
									} catch (Exception e) {
										WifiDasApp.printStackTrace(
												"reset to default fail.", e);
									}
								}

								@Override
								public void onCancelClick(DialogInterface dialog) {

								}
							});

					confirmDialog.show();
				}
			}

		});

		layoutPoweroff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					// Same confirm-then-request flow as reset, using the power-off address.
					ConfirmDialog confirmDialog = new ConfirmDialog(context,
							context.getString(R.string.poweroff_title),
							context.getString(R.string.poweroff_message));
					confirmDialog
							.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
								@Override
								public void onOkClick(DialogInterface dialog) {
									try {
										NetUtil.doRequest(Env.WiFi_Poweroff);
										WifiDasApp.d("software power off");
									} catch (Exception e) {
										WifiDasApp.printStackTrace(
												"power off fail.", e);
									}
								}

								@Override
								public void onCancelClick(DialogInterface dialog) {
								}
							});

					confirmDialog.show();
				}
			}
		});

		return v;
	}

}
