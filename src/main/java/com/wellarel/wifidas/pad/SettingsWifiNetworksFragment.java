/*
 * Lists the access points reported by a connected device and refreshes the list on a Timer while
 * the device stays connected. On each tick, if Env.needScanAP allows and auto scan is on or this
 * is the first scan, retrieveApItems fetches a site-survey XML document on the timer thread and
 * turns each child of its root into a WifiApItem. showApItems then posts a rebuild of the list to
 * the UI thread. onResume starts polling only when connected and onConnected restarts it, while
 * onPause, onDisconnected and opening an AP dialog stop it. The connection listener is added in
 * onCreateView and removed in onDestroyView.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wellarel.dialog.ApConnectDialog;
import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.manager.WifiDasConnectionManager;
import com.wellarel.util.ApDataEntity;
import com.wellarel.util.CompatibilityUtil;
import com.wellarel.util.FragmentUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SettingsWifiNetworksFragment extends WifiDasFragment {
	private View v;
	private LinearLayout wifiApList;
	private LinearLayout layoutWifiListMsg;
	private TextView wifiListMsg;
	/**
	 * At most one timer is live, because timerTaskRetrieveApItems cancels the previous one before
	 * making a new one.
	 */
	private Timer retrieveWifiApTimer;
	private ToggleButton wifi_aps_autoscan;
	private ConnectionAlertDialog connectionAlertDialog;
	private Handler uiHandler = new Handler();
	private long rescanTime = 3000;
	/**
	 * Static, so it outlives fragment instances. While it is true, the next tick scans even with
	 * auto scan off and uses the unbuffered site-survey URL, then clears the flag.
	 */
	static public boolean firstTime = true;
	protected ArrayList<WifiApItem> wifiAps;
	
	public String siteSurveyUrl = "";
	
	/**
	 * Turning auto scan on also sets firstTime, so the next tick fetches unbuffered results.
	 * Turning it off leaves firstTime alone, so ticks stop scanning once the first scan is done.
	 */
	private CompoundButton.OnCheckedChangeListener changeAutoScan = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Env.AutoScanAP = isChecked;
			if (isChecked == true)
				firstTime = isChecked;
		}
	};
	
	private WifiDasConnectionManager.ConnectionListener connectionListener = new WifiDasConnectionManager.ConnectionListener() {

		@Override
		public void onConnected() {
			WifiDasApp.d("fire onConnected in Settings.");
			timerTaskRetrieveApItems(rescanTime);
		}

		@Override
		public void onDisconnected() {
			if (retrieveWifiApTimer != null)
				retrieveWifiApTimer.cancel();
			
			// Emptying the list makes showApItems show the retrieve-failure message instead of
			// stale entries.
			clearWifiApList();
			// uiHandler was bound to the looper of the thread that built the fragment, so the
			// reconnect attempt runs there rather than on the caller's thread.
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					WifiDasConnectionManager.instance().autoConnectWiFi();
				}
			});
		}

		@Override
		public void onLowBattery() {
		}

	};
	
	public SettingsWifiNetworksFragment(){
		WifiDasApp.d("Settings called");
		
	}
	
	public SettingsWifiNetworksFragment(View view) {
		super(view);
		WifiDasApp.d("Settings View called");
	}

	private void clearWifiApList() {
		this.wifiAps = new ArrayList<WifiApItem>();
		showApItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WifiDasApp.d("Create Settings View");
		v = inflater.inflate(R.layout.settings, container, false);
		if (CompatibilityUtil.isTablet())
			v.findViewById(R.id.settings_body).setPadding(40, 30, 40, 30);
		wifiApList = (LinearLayout) v.findViewById(R.id.wifi_aps);
		layoutWifiListMsg = (LinearLayout) v.findViewById(R.id.wifi_list_msg_layout);
		wifiListMsg = (TextView) v.findViewById(R.id.wifi_list_msg);
		
		wifi_aps_autoscan = (ToggleButton)v.findViewById(R.id.wifi_aps_autoscan);
		wifi_aps_autoscan.setChecked(Env.AutoScanAP);
		wifi_aps_autoscan.setOnCheckedChangeListener(changeAutoScan);
		if (Env.def_autoscanap)
			wifi_aps_autoscan.setVisibility(View.VISIBLE);
		else
			wifi_aps_autoscan.setVisibility(View.GONE);
		
		WifiDasConnectionManager.instance().addConnectionListener(
				connectionListener);
		return v;
	}

	@Override
	public void onDestroyView() {
		WifiDasConnectionManager.instance().removeConnectionListener(
				connectionListener);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (retrieveWifiApTimer != null){
			retrieveWifiApTimer.cancel();
			retrieveWifiApTimer.purge();
		}
		if (connectionAlertDialog != null)
			connectionAlertDialog.dismiss();

		super.onPause();

	}

	@Override
	public void onResume() {
		// When not connected, tablets swap this page for Preview in the content area and phones
		// hide the content pane.
		if (!WifiDasConnectionManager.instance().isConnect()){
			if (CompatibilityUtil.isTablet()) {
				Preview preview = new Preview(getActivity().findViewById(
						R.id.content));
				FragmentUtil.replaceFragment(preview, getActivity()
						.getSupportFragmentManager());
			} else {
				((Main) this.getActivity()).hideContentForPhone();				
			}
		}
		
		// Polls only while connected, again after a pause. onConnected starts polling when the
		// device comes back.
		if (WifiDasConnectionManager.instance().isConnect())
			timerTaskRetrieveApItems(rescanTime);
		
		super.onResume();
	}
	
	private void retrieveApItems() {
		ArrayList<WifiApItem> APList = new ArrayList<WifiApItem>();
		String url = this.siteSurveyUrl;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Reject DTDs where the parser supports it, so no external entities are resolved
		try {
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		try {
			InputStream inputStream = NetUtil.doRequest(url, 10000);

			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(inputStream);
			inputStream.close();
			// Takes the document's first child as the root; each of its child nodes becomes one
			// WifiApItem.
			NodeList rootChildNodes = doc.getChildNodes().item(0).getChildNodes();
			for (int i = 0; i < rootChildNodes.getLength(); i++) {
				final WifiApItem wifiApItem = new WifiApItem(getContext(),
						new ApDataEntity(rootChildNodes.item(i)));
				wifiApItem
						.setApConnectDialogListener(new ApConnectDialog.ApConnectDialogListener() {
							@Override
							public void onConnectAP() {						
							}

							@Override
							public void onForgetAP() {
							}

							@Override
							public void onOpenDialog() {
								// Stops polling while an AP dialog is open so the list is not
								// rebuilt under it. Dismissing the dialog restarts polling with an
								// immediate tick.
								retrieveWifiApTimer.cancel();
							}

							@Override
							public void onDismissDialog() {
								timerTaskRetrieveApItems(rescanTime);
							}
						});
				APList.add(wifiApItem);
			}
		} catch (Exception e) {
			WifiDasApp.e("Get Ap List Fail.\n" + e);
		}
		// Assigned even after a failure, so the list holds whatever items were parsed before the
		// exception, possibly none.
		this.wifiAps = APList;
	}
	
	private void showApItems() {
		try {
			// A null handler means the list view is not attached to a window. Then nothing is
			// posted and the screen keeps its old contents.
			if (wifiApList.getHandler() != null)
				wifiApList.getHandler().post(new Runnable() {
					@Override
					public void run() {
						wifiApList.removeAllViews();
						layoutWifiListMsg.setVisibility(View.GONE);
						wifiListMsg.setText("");
						// wifiAps is read when the runnable runs, not when it is posted, so the
						// newest list is drawn. Each AP is followed by a full-width divider 1
						// pixel high.
						for (WifiApItem ap : wifiAps) {
							final LinearLayout splitter = new LinearLayout(
									getContext());
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 1);
							splitter.setBackgroundColor(0x60606060);
							splitter.setLayoutParams(params);
							wifiApList.addView(ap);
							wifiApList.addView(splitter);
						}
						// An empty list, whether from a failed fetch or from clearWifiApList,
						// shows the failure message.
						if (wifiAps.size() == 0){
							wifiListMsg.setText(getContext().getString(R.string.retrieve_wifi_networks_fail));
							layoutWifiListMsg.setVisibility(View.VISIBLE);
						}
					}
				});
		} catch (Exception e) {
		}
	}

	private void timerTaskRetrieveApItems(long interval) {
		if (retrieveWifiApTimer != null){
			retrieveWifiApTimer.cancel();
			retrieveWifiApTimer.purge();
		}
		// The first run is immediate (delay 0). Later runs come every interval ms, counted from
		// the start of the previous run, since Timer.schedule uses fixed-delay execution.
		retrieveWifiApTimer = new Timer();
		
		retrieveWifiApTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Env.needScanAP && (Env.AutoScanAP || firstTime))
				{
					if (firstTime){
						siteSurveyUrl = Env.Wifi_getSiteSurvey_WithoutBuffer;
						WifiDasApp.d("SiteSurvey-FirstTime="+firstTime);
					}
					else
						siteSurveyUrl = Env.Wifi_getSiteSurvey;
					
					firstTime = false;
					// retrieveApItems and showApItems catch their own exceptions, so
					// needCheckConnection is always set back to true after the scan.
					Env.needCheckConnection = false;
					retrieveApItems();
					showApItems();
					Env.needCheckConnection = true;
				}
			}
		}, 0, interval);
	}
}
