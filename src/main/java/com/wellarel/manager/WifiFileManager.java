/*
 * Creates and deletes folders on the Wi-Fi device by sending HTTP requests built from Env URL
 * prefixes and the entry's encoded path. Each reply is only logged, and errors are logged rather
 * than thrown, so callers get no sign of success or failure. Unlike PadFileManager, this class
 * passes names through untrimmed.
 */
package com.wellarel.manager;

import android.net.Uri;

import com.wellarel.util.NetUtil;
import com.wellarel.util.StringUtil;
import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;

import java.io.File;
import java.io.InputStream;

public class WifiFileManager extends CommonFileManager {
	private static WifiFileManager instance;
	
	public static WifiFileManager instance() {
		if (instance==null) {
			instance = new WifiFileManager();
		}
		
		return instance;
	}
	
	private WifiFileManager() {
		super();
	}

	@Override
	public void check(String _Where, String _What) {
	}

	@Override
	public void create(String _Where, String _What) {
		try {						
			// The whole path is URL-encoded, as WiFiList's URLs are, "/" kept.
			File file = new File(_Where);
			String msg;
		
			File whichFile = new File(file,_What);
	
			// For example, _Where "/sd/a" and _What "new dir" give "/sd/a/new dir", which is sent
			// as "/sd/a/new%20dir" after WiFi_CreateFolder.
			String fullPath = Env.WiFi_CreateFolder+Uri.encode(whichFile.getAbsolutePath(), "/");
			InputStream is = NetUtil.doRequest(fullPath);		
			msg = StringUtil.valueOf(is);			
			
			WifiDasApp.d(msg);			
		} catch (Exception ex) {								
			WifiDasApp.printStackTrace("Wifi Create Folder Fail.", ex);
		}
	}

	@Override
	public void delete(String _Where, String _What) {
		try {
			File file = new File(_Where);
			InputStream is;
		
			File whichFile = new File(file,_What);
	
			is = NetUtil.doRequest(Env.WiFi_DeleteFile+Uri.encode(whichFile.getAbsolutePath(), "/"));
			
			WifiDasApp.d(StringUtil.valueOf(is));
		} catch (Exception ex) {
			WifiDasApp.printStackTrace("Wifi Delete File Fail.", ex);			
		}				
	}

	@Override
	public void rename(String _Where, String _OldName, String _NewName) {
	}

}
