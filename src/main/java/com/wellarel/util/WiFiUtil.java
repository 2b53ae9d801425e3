package com.wellarel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;

import java.util.ArrayList;
import java.util.List;

public class WiFiUtil {

	WifiManager wifiManager;
	Context context;

	public WiFiUtil(Context context) {

		this.context = context;
		this.wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 
	 * @return 0=無網路連線,1=3G,2=WiFi
	 */

	public int checkNetworkInfo() {
		// Wi-Fi is tested last, so it wins when both mobile and Wi-Fi are up.
		int type = 0;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A Wi-Fi-only device has no mobile network at all.
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();

		// wifi
		NetworkInfo.State wifi = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			type = 1;
		}

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			type = 2;
		}
		WifiDasApp.d("checkWifi:" + wifi + "---wifi--state--mobile--"
				+ mobile + "---type--" + type);
		return type;
	}

	/**
	 * 
	 * @return true=wifi已開啟
	 */
	public boolean isWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 強制開啟WiFi網路
	 */
	public void openWifi() {
		// Blocks the calling thread, polling once a second, and returns once the state reads
		// enabled or the thread is interrupted; there is no other limit on the wait.
		if (!wifiManager.isWifiEnabled()) {
			boolean b = wifiManager.setWifiEnabled(true);
			WifiDasApp.d("openWifi: -> " + b);
			int wifiState = wifiManager.getWifiState();
			while (wifiState != WifiManager.WIFI_STATE_ENABLED) {
				WifiDasApp.d("openWifi : getWifiState -> " + wifiState);
				wifiState = wifiManager.getWifiState();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return;
				}
			}
		} else {
			WifiDasApp.d("openWifi:-----wifi already opened!!--");
		}
	}

	/**
	 * 強制關閉WiFi網路
	 */
	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 取得預設wifi熱點(SSID)
	 * 
	 * @return 當前WiFi熱點SSID
	 */
	public String getWifiSSID() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String SSID = wifiInfo.getSSID();
		WifiDasApp.d("getSSID= " + SSID);

		return SSID;
	}

	/**
	 * 掃描搜尋wifi熱點
	 * 
	 * @return 掃描出的wifi熱點列表
	 */
	public List<ScanResult> scanWifi() {
		// Returns a fresh scan result list, not the one just logged.
		List<ScanResult> wifiList = wifiManager.getScanResults();
		ScanResult sr = null;
		for (int i = 0; i < wifiList.size(); i++) {
			sr = wifiList.get(i);
			WifiDasApp.d("scanWifi:" + i + ")" + sr.toString());
		}
		return wifiManager.getScanResults();
	}

	/**
	 * 取得已設定的WIFI熱點列表
	 * 
	 * @return 已設定的WIFI熱點列表
	 */
	public List<WifiConfiguration> getAllWifiConfig() {

		WifiConfiguration wc;

		for (int i = 0; i < wifiManager.getConfiguredNetworks().size(); i++) {
			wc = wifiManager.getConfiguredNetworks().get(i);
			WifiDasApp.d("getAllWifiConfig:" + i + ")" + wc.toString());
		}
		return wifiManager.getConfiguredNetworks();

	}

	/**
	 * 取得已設定的WIFI熱點列表
	 * 
	 * @return 已設定的WIFI熱點SSID列表
	 */
	public List<String> getAllWifiConfigByString() {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		List<String> ListByString = new ArrayList<String>();
		for (WifiConfiguration conf : list) {
			ListByString.add(conf.SSID);
			WifiDasApp.d("getAllWifiConfigByString: " + conf.SSID);
		}
		return ListByString;
	}

	/**
	 * 將搜到的wifi熱點加入已設定列表
	 * 
	 * @param wifiList
	 * @param wifiSSID
	 * @param pwd
	 * @return WIFI熱點ID
	 */
	public int addWifiConfig(List<ScanResult> wifiList, String wifiSSID,
			String pwd) {
		int wifiId = -1;
		if (wifiList != null) {
			for (int i = 0; i < wifiList.size(); i++) {

				ScanResult sr = wifiList.get(i);
				// ScanResult.SSID is unquoted while WifiConfiguration.SSID needs the quoted form.
				if (sr.SSID.equals(wifiSSID)) {
					WifiConfiguration wc = new WifiConfiguration();
					wc.SSID = "\"" + wifiSSID + "\"";
					wc.wepKeys[0] = "";
					// Added as an open network with no key; returns the first id addNetwork
					// accepts, or -1 for a null list, no match or every add refused.
					wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wc.wepTxKeyIndex = 0;
					wifiId = wifiManager.addNetwork(wc);
					if (wifiId != -1) {
						return wifiId;
					}
				}
			}
		}
		return wifiId;
	}

	/**
	 * 清除所有已設定的WIFI熱點
	 */
	public void removeAllWifiConfig() {
		boolean b;

		// Each network is asked to go once; one that the app may not remove stays.
		for (WifiConfiguration wc : wifiManager.getConfiguredNetworks()) {
			b = wifiManager.removeNetwork(wc.networkId);
			WifiDasApp.d("removeAllWifiConfig:" + wc.networkId + ": "
					+ b);
		}
	}

	/**
	 * 連接WIFI
	 * 
	 * @param wifiId
	 *            the ID of the WIFI to be conected
	 * @return True if the operation succeeded
	 */
	public boolean connectWifi(int wifiId) {
		boolean isFind = false;
		WifiConfiguration wc;
		List<WifiConfiguration> wifiConfigured = wifiManager
				.getConfiguredNetworks();
		for (int i = 0; i < wifiConfigured.size(); i++) {
			wc = wifiConfigured.get(i);
			if (wc.networkId == wifiId) {
				isFind = true;

				WifiDasApp.d("connect to " + wc.SSID);
				// Passing true lets this network take over from the others; the result is
				// enableNetwork's, not whether the id was found.
				isFind = wifiManager.enableNetwork(wc.networkId, true);
				return isFind;
			}
		}
		return isFind;
	}

	/**
	 * 連接WIFI
	 * 
	 * @param wifiSSID
	 *            the SSID of the WIFI to be conected
	 * @return True if the operation succeeded
	 */

	public boolean connectWifi(String wifiSSID) {
		boolean isFind = false;
		WifiConfiguration wc;
		List<WifiConfiguration> wifiConfigured = wifiManager
				.getConfiguredNetworks();
		for (int i = 0; i < wifiConfigured.size(); i++) {
			wc = wifiConfigured.get(i);
			// Stored SSIDs carry quotes, so the argument is quoted before comparing.
			if (wc.SSID.equals("\"" + wifiSSID + "\"")) {
				isFind = true;

				WifiDasApp.d("connect to " + wc.SSID);
				isFind = wifiManager.enableNetwork(wc.networkId, true);
				return isFind;
			}
		}
		// An unknown SSID is added as an open network and then enabled.
		if (!isFind) {
			wc = new WifiConfiguration();
			wc.SSID = "\"" + wifiSSID + "\"";
			wc.wepKeys[0] = "";
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.wepTxKeyIndex = 0;
			int wifiId = wifiManager.addNetwork(wc);
			if (wifiId != -1) {
				isFind = wifiManager.enableNetwork(wifiId, true);
				return isFind;
			}
		}
		return isFind;
	}

	/**
	 * 若現在網路狄連接不同於當前wifi網路時連WIFIDAS熱點
	 * 
	 * @return True if the operation succeeded
	 */
	public boolean reconnectWifi() {
		String currentSSID = getWifiSSID();
		// An empty Env.SSID means there is no target; returns false as well when already on it.
		// The connection reports its SSID quoted, so the target is quoted before comparing.
		if (!Env.SSID.equals("") && !("\"" + Env.SSID + "\"").equals(currentSSID)) {
			return connectWifi(Env.SSID);
		} else {
			return false;
		}
	}
}
