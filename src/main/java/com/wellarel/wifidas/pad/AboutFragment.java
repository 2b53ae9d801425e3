/*
 * Shows the about screen. onCreateView inflates the about layout and hides its header on tablets.
 * It then writes the app name, the installed package's version name and its version code into the
 * title view, reading them from the application's PackageManager.
 */
package com.wellarel.wifidas.pad;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

public class AboutFragment extends WifiDasFragment {

	private View rootView;
	private TextView aboutTitle;
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public AboutFragment() {
	}

	public AboutFragment(View fragment_container) {
		super(fragment_container);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.about, container, false);
		if(CompatibilityUtil.isTablet()){
			rootView.findViewById(R.id.header).setVisibility(View.GONE);
		}
		aboutTitle = (TextView)rootView.findViewById(R.id.about_title);
		
		// Both stay empty if the package lookup fails, and the title then ends in "version: " and
		// "Code: " with nothing after them.
		String appVersion= "";
		String appVersionCode= "";
		
		try {
			PackageInfo pinfo = WifiDasApp.instance().getPackageManager().getPackageInfo(WifiDasApp.instance().getPackageName(), 0);
			appVersion = pinfo.versionName;
			appVersionCode = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			WifiDasApp.printStackTrace(e);
		}
		
		// The title has three lines: the app name, "version: " with the version name, then "Code:
		// " with the numeric version code.
		aboutTitle.setText(getString(R.string.app_name) + "\n" + "version: " + appVersion + "\n" + "Code: " + appVersionCode);
		
		return rootView;
	}
	
 }
