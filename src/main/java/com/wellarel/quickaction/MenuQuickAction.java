package com.wellarel.quickaction;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

/**
 * The app's quick menu: a popup at the Menu button with six action items, About, Settings,
 * Transfers, Playlist, Add to playlist and Exit. Phones get a vertical list, tablets a horizontal
 * bar. Tapping an item closes the menu, then tells the listener.
 */
public class MenuQuickAction {
	public static interface MenuQuickActionListener {
		public void onAboutClick();

		public void onSettingsClick();

		public void onTransClick();

		public void onPlaylistClick();

		public void onAddPlaylistClick();

		public void onExitClick();
	}

	private Activity activity;
	private MenuQuickActionListener listener;
	private PopupWindow popup;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private ViewGroup tracks;
	private int itemLayout;

	public MenuQuickAction(Activity activity) {
		this.activity = activity;

		boolean vertical = CompatibilityUtil.isPhone();
		View rootView = activity.getLayoutInflater().inflate(
				vertical ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		itemLayout = vertical ? R.layout.action_item_vertical : R.layout.action_item_horizontal;
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);

		addActionItem(R.drawable.menu_about, R.string.quick_action_item_about, new Runnable() {
			@Override
			public void run() {
				listener.onAboutClick();
			}
		});
		addActionItem(R.drawable.menu_settings, R.string.quick_action_item_setting, new Runnable() {
			@Override
			public void run() {
				listener.onSettingsClick();
			}
		});
		addActionItem(R.drawable.menu_trans, R.string.quick_action_item_trans, new Runnable() {
			@Override
			public void run() {
				listener.onTransClick();
			}
		});
		addActionItem(R.drawable.playlist, R.string.quick_action_item_playlist, new Runnable() {
			@Override
			public void run() {
				listener.onPlaylistClick();
			}
		});
		addActionItem(R.drawable.playlist_add, R.string.quick_action_item_addplaylist, new Runnable() {
			@Override
			public void run() {
				listener.onAddPlaylistClick();
			}
		});
		addActionItem(R.drawable.menu_exit, R.string.quick_action_item_exit, new Runnable() {
			@Override
			public void run() {
				listener.onExitClick();
			}
		});

		// Not focusable, so the menu key still reaches the activity and can close the menu; a
		// touch outside closes it too, which needs a background.
		popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void setListener(MenuQuickActionListener listener) {
		this.listener = listener;
	}

	private void addActionItem(int icon, int title, final Runnable action) {
		View item = LayoutInflater.from(activity).inflate(itemLayout, tracks, false);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageResource(icon);
		((TextView) item.findViewById(R.id.tv_title)).setText(title);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					action.run();
				}
			}
		});
		tracks.addView(item);
	}

	/**
	 * Shows the menu below the anchor, or above it where the screen has no room below; the arrow
	 * on the anchor's side points at it. Nothing changes while it is showing.
	 */
	public void show(View anchor) {
		if (popup.isShowing()) {
			return;
		}
		popup.showAsDropDown(anchor);
		boolean above = popup.isAboveAnchor();
		arrowUp.setVisibility(above ? View.GONE : View.VISIBLE);
		arrowDown.setVisibility(above ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the menu, or hides it when it is showing.
	 */
	public void switchDisplay(View anchor) {
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			show(anchor);
		}
	}
}
