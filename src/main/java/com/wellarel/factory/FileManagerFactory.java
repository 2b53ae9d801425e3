package com.wellarel.factory;

import com.wellarel.manager.CommonFileManager;
import com.wellarel.manager.PadFileManager;
import com.wellarel.manager.WifiFileManager;
import com.wellarel.wifidas.pad.Env;

public class FileManagerFactory {
	/**
	 * An Env.MediaSource of MediaSource_Pad selects PadFileManager. Any other value selects WifiFileManager.
	 */
	public static CommonFileManager getManager() {
		if(Env.MediaSource == Env.MediaSource_Pad) {
			return PadFileManager.instance();
		}else{
			return WifiFileManager.instance();
		}		
	}	
}
