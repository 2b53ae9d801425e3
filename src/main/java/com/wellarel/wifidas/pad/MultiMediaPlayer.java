package com.wellarel.wifidas.pad;

import android.view.View;

// SKELETON: to be written for real.
public class MultiMediaPlayer extends WifiDasFragment {
	public MultiMediaPlayer() {
	}

	public MultiMediaPlayer(View v) {
		super(v);
	}

	public int getCurrentMediaType() {
		return 0;
	}

	public void setFullScreenLayout(boolean fullScreen) {
	}

	public void clearMediaImageView() {
	}
}
