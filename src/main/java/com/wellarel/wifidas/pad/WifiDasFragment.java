package com.wellarel.wifidas.pad;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of every pane. A pane made with its container view goes into that container, which is its
 * place in main or main_phone.
 */
public class WifiDasFragment extends Fragment {

	/**
	 * The activity the pane belongs to, known from construction on when a container is given.
	 */
	protected Context context;
	private int containerId;

	public WifiDasFragment() {
	}

	public WifiDasFragment(View container) {
		this.containerId = container.getId();
		this.context = container.getContext();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public int getContainerId() {
		return containerId;
	}

	/**
	 * True while the pane is added and not hidden.
	 */
	public boolean isShow() {
		return isAdded() && !isHidden();
	}
}
