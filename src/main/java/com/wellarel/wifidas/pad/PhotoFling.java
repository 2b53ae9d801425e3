package com.wellarel.wifidas.pad;

import android.view.View;
import android.widget.TextView;

// SKELETON: to be written for real.
public class PhotoFling extends WifiDasFragment {
	public static TextView FileName;

	public PhotoFling() {
	}

	public PhotoFling(View v) {
		super(v);
	}
}
