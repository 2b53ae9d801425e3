package com.wellarel.quickaction;

import android.app.Activity;
import android.view.View;

// SKELETON: to be written for real.
public class MenuQuickAction {
	public static interface MenuQuickActionListener {
		public void onAboutClick();

		public void onSettingsClick();

		public void onTransClick();

		public void onPlaylistClick();

		public void onAddPlaylistClick();

		public void onExitClick();
	}

	public MenuQuickAction(Activity activity) {
	}

	public void setListener(MenuQuickActionListener listener) {
	}

	public void show(View anchor) {
	}

	public void switchDisplay(View anchor) {
	}
}
