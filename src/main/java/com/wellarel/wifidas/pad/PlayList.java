package com.wellarel.wifidas.pad;

import android.view.View;

// SKELETON: to be written for real.
public class PlayList extends WifiDasFragment {
	public PlayList() {
	}

	public PlayList(View v) {
		super(v);
	}

	public void initPlayList() {
	}
}
