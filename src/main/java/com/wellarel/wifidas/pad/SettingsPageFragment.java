package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

/**
 * A settings page that is one of the device's own web pages, shown in a web view. The device has
 * a wide page for tablets and a narrow one for phones; subclasses name both.
 */
public abstract class SettingsPageFragment extends WifiDasFragment {
	private WebView page;

	public SettingsPageFragment() {
	}

	public SettingsPageFragment(View v) {
		super(v);
	}

	protected abstract String getUrlForPad();

	protected abstract String getUrlForPhone();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_page, container, false);
		page = (WebView) v.findViewById(R.id.page);
		// The device's pages run scripts, and their links and forms stay in this view rather than
		// opening a browser.
		page.getSettings().setJavaScriptEnabled(true);
		page.setWebViewClient(new WebViewClient());

		if (CompatibilityUtil.isTablet()) {
			page.loadUrl(getUrlForPad());
		} else {
			page.loadUrl(getUrlForPhone());
		}
		return v;
	}
}
