/*
 * Tracks whether the Wi-Fi storage device is reachable and whether it reports low battery, and
 * tells registered listeners of each change. doCheck pings the device, confirms a model through
 * checkModel, and turns the result into the fire methods. Notify flags make each fire method speak
 * once per state, and resetNotify clears them so that the next check reports again.
 * autoConnectWiFi offers to join tagged networks and shows a loading dialog, which fireConnected
 * dismisses.
 */
package com.wellarel.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;

import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.dialog.LoadingDialog;
import com.wellarel.util.NetUtil;
import com.wellarel.util.StringUtil;
import com.wellarel.util.WiFiUtil;
import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;
import com.calsaro.skyvault.R;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiDasConnectionManager {
	public static interface ConnectionListener {
		public void onConnected();
		public void onDisconnected();
		public void onLowBattery();
	}
		
	private static WifiDasConnectionManager instance;
	
	public static WifiDasConnectionManager instance() {
		if ( instance==null ) {
			instance = new WifiDasConnectionManager();
		}
		
		return instance;
	}
	
	private boolean isConnected = false;
	
	private boolean isLowBattery = false;
	
	/**
	 * Each flag is set once its fire method has told the listeners, so repeated checks with the
	 * same outcome stay silent; fireConnected and fireDisconnected clear each other's flag.
	 */
	private boolean notifyConnected = false;
	private boolean notifyDisconnected = false;
	private boolean notifyLowBattery = false;
	
    /**
     * Copy-on-write lets a listener remove itself while it is being notified without breaking the
     * loop.
     */
    private CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	
	private WifiDasConnectionManager() {}

	/**
	 * A duplicate listener is ignored. A new one is told the current state at once: connected or
	 * disconnected first, then low battery if that is set.
	 */
	public void addConnectionListener(ConnectionListener connectionListener) {
		if ( !connectionListeners.contains(connectionListener) ) {
			connectionListeners.add(connectionListener);
			
			if ( isConnected ) {
				connectionListener.onConnected();
			} else {
				connectionListener.onDisconnected();
			}
			
			if ( isLowBattery ) {
				connectionListener.onLowBattery();
			}
		}	
	}

	public String checkModel() {
		int checkModelTimeOut = 10000;

		// Models are tried in turn with a 10000 ms timeout each, so a full failure takes about
		// 10 s for each model in Env.WiFi_Model.
		for(int i=0; i<Env.WiFi_Model.length ;i++){
			try {
				String check_url = Env.WiFi_ModelCheck
							+ Env.WiFi_Model[i];
				
				InputStream is = NetUtil.doRequest(check_url, checkModelTimeOut);
				
				String content = StringUtil.valueOf(is);
				
				// The first reply containing "ok" wins, and later models are skipped; a request
				// error is logged and the next model is tried.
				if ( content.indexOf("ok")>=0 ) {
					return content;
				}
	
			} catch (Exception ex) {
				WifiDasApp.e(""+ex);
			}
		}
		
		// "failed" contains no "ok", so doCheck treats this result as a failed model check.
		return "failed";
	}
	
	public void doCheck() {		
		if ( Env.needCheckConnection ){
			boolean isConnected = false;
			// With retryTimes at 1, the loop below makes a single ping of up to 1500 ms.
			int retryTimes = 1;
			int connectTime = 0;
			int pingTimeOut = 1500;
			
			try {
				InetAddress in = InetAddress.getByName(Env.WiFi_IP);
				
				while ( isConnected==false && connectTime<retryTimes ) {					
					if ( in.isReachable(pingTimeOut) ) {
						isConnected = true;
					}
					
					connectTime++;
				}				
			} catch (Exception ex) {
				// A lookup or ping error counts as unreachable and clears isSetDatetime, so the
				// time is sent again after the next successful ping.
				isConnected = false;
				Env.isSetDatetime = false;
			}
			
			if ( !isConnected ) {
				WifiDasApp.w("Ping WifiDas Fail.");

				fireDisconnected();			
				// An unreachable device also drops the low-battery state silently, since
				// fireNotLowBattery tells no listener.
				fireNotLowBattery();			
			} else {
				if (!Env.isSetDatetime) {
					Env.isSetDatetime = NetUtil.setDatetime();
				}
				
				try	{
					String content = checkModel();
					
					// When Env.debug is set, even a failed model check counts as connected.
					if ( ((content.indexOf("ok")<0))&&(!Env.debug) ) {
						fireDisconnected();
					} else {
						fireConnected();
						
						if ( content.indexOf("battery_low")>=0 ) {
							fireLowBattery();
						} else {
							fireNotLowBattery();
						}
					}
				} catch ( Exception ex ) {
					WifiDasApp.printStackTrace("Model Check Fail.", ex);

					fireDisconnected();			
				}
			}
		}
	}
	
	public void fireConnected() {
		if ( !notifyConnected ) {
			WifiDasApp.d("fire WifiDas Connected");
			
			// Set before the listeners are told, so that one asking the device at once finds it
			// connected (NetUtil.getFirmwareVersion asks isConnect first).
			isConnected = true;
			
			for ( ConnectionListener listener: connectionListeners ) {
				listener.onConnected();									
			}
						
			notifyConnected = true;
			notifyDisconnected = false;
			
			// Dismissing the loading dialog also calls its LoadingDialog listener's onCancelClick.
			if ( Env.loadingDialog!=null ) {
				Env.loadingDialog.dismiss();
			}
		}
	}
	
	public void fireDisconnected() {
		if ( !notifyDisconnected ) {
			WifiDasApp.d("fire WifiDas Disconnected");

			for ( ConnectionListener listener: connectionListeners ) {
				listener.onDisconnected();									
			}
			
			notifyConnected = false;
			notifyDisconnected = true;
			
			// This is cleared after the listeners run, so isConnect() still returns the earlier
			// value during onDisconnected.
			isConnected = false;
		}
	}
    public void autoConnectWiFi(){    	
    	WifiDasApp.d("WifiDasConnectionManager : autoConnectWiFi");    	
    	WiFiUtil wifi = new WiFiUtil(Env.context);
    	boolean autoConnect = false;    	    	
    	if(!wifi.isWifiEnable()) wifi.openWifi();    	
    	List<String> wifi_conf = wifi.getAllWifiConfigByString();
    	List<ScanResult> wifi_list = wifi.scanWifi();
    	List<ScanResult> wifidas_list = new ArrayList<ScanResult>(); 
    	for(ScanResult ap : wifi_list){
    		if(ap.SSID.indexOf(Env.SSID_TAG) != -1){
    			// Saved SSIDs are quoted, the scan's are not.
    			if(wifi_conf.contains("\"" + ap.SSID + "\"")){
    				autoConnectWiFi_Confirm(ap.SSID);
    				autoConnect =true;
    			}
    			wifidas_list.add(ap);
    		}
    	}
    	// Open tagged networks are offered only when no saved one matched; each network offered,
    	// in either pass, gets its own dialog.
    	if(!autoConnect)
    		for(ScanResult ap : wifidas_list){
    			// Only open networks can be joined without a stored configuration
    			if("[ESS]".equals(ap.capabilities) || "".equals(ap.capabilities)){
    				autoConnectWiFi_Confirm(ap.SSID);
    				autoConnect =true;
    			}
    		}    	    	    	    	    	    	    	
    	// resetNotify makes the next doCheck report its state even if it matches the last one;
    	// when nothing is offered, the user sees ConnectionAlertDialog instead.
    	if(autoConnect)
    		resetNotify();
    	else {
    		ConnectionAlertDialog connectionAlertDialog = ConnectionAlertDialog.instance(Env.context);
    		connectionAlertDialog.show();
    	}
    }
    
    public void autoConnectWiFi_Confirm(final String ssid){    	    	
    	// The OK handler joins the network that its own dialog names, when that dialog is answered.
    	String confirmString;
    	confirmString = Env.context.getString(R.string.dialog_auto_connecting,ssid);
    	
    	AlertDialog.Builder autoDialog = new AlertDialog.Builder(Env.context);
    	
        autoDialog.setTitle(Env.context.getString(R.string.dialog_connection_alert_title, Env.context.getString(R.string.app_name)));
        autoDialog.setMessage(confirmString);
        autoDialog.setIcon(android.R.drawable.ic_dialog_info);    
        autoDialog.setCancelable(false);        
        autoDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {                			
			@Override    	   					
			public void onClick(DialogInterface dialog, int which) {    				    	
				// createDialog first closes any tracked loading dialog, and storing the new one in
				// Env.loadingDialog lets fireConnected close it.
				Env.loadingDialog = LoadingDialog.createDialog(Env.context, false);
				Env.loadingDialog.show();
                WiFiUtil wifi = new WiFiUtil(Env.context);                			
				wifi.connectWifi(ssid);                			
			}    		    	
        });                			
        autoDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {                    	
			@Override    	
			public void onClick(DialogInterface dialog, int which) {    					
			}    		    	
        });                	                		                				              				                        
        autoDialog.show();    	
    }
    
	public void fireLowBattery() {
		if ( !notifyLowBattery ) {
			WifiDasApp.d("fire WifiDas Low Battery");

			for ( ConnectionListener listener: connectionListeners ) {
				listener.onLowBattery();									
			}
			
			notifyLowBattery = true;
			isLowBattery = true;
		}
	}
	
	/**
	 * Resets both flags without calling any listener, so the next fireLowBattery notifies again.
	 */
	public void fireNotLowBattery() {
		notifyLowBattery = false;
		isLowBattery = false;
	}
	
	public boolean isConnect() {
		return isConnected;
		
	}
	
	public boolean isLowBattery() {
		return isLowBattery;
	}	
	
	public void removeConnectionListener(ConnectionListener connectionListener) {
		if ( connectionListeners.contains(connectionListener) ) {
			connectionListeners.remove(connectionListener);
		}
	}
	
	/**
	 * Clears only the notify flags; isConnected and isLowBattery keep their values.
	 */
	public void resetNotify(){
		notifyConnected = false;
		notifyDisconnected = false;
		notifyLowBattery = false;
	}
	
	/**
	 * Reads the text between "<BODY>\n" and "\n</BODY>"; 7 is the length of the opening marker,
	 * and any non-empty text means multiple partitions. Without the end marker, t is -1, so
	 * substring throws, the error is logged and the result is false.
	 */
	public boolean isMultiPartition(){
		boolean multiPartition=false;
		try {
			InputStream is = NetUtil.doRequest(Env.WiFi_MultiPartitionCheck);
			String content = StringUtil.valueOf(is);
			int f = content.indexOf("<BODY>\n");			
			int t = content.indexOf("\n</BODY>");
			String partition = content.substring(f+7,t);
			if(partition.length()>0){
				multiPartition=true;
			}
		} catch (Exception ex) {
			WifiDasApp.e(""+ex);
		}
		return multiPartition;
	}
}
