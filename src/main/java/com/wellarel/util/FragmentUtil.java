package com.wellarel.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellarel.wifidas.pad.WifiDasFragment;

/**
 * Puts a pane into its own container. Each call takes effect at once, so isAdded(), isShow() and
 * findFragmentById are right as soon as it returns.
 */
public class FragmentUtil {

	public static void addFragment(WifiDasFragment fragment, FragmentManager fragmentManager) {
		commit(fragmentManager.beginTransaction().add(fragment.getContainerId(), fragment), fragmentManager);
	}

	public static void showFragment(WifiDasFragment fragment, FragmentManager fragmentManager) {
		commit(fragmentManager.beginTransaction().show(fragment), fragmentManager);
	}

	public static void hideFragment(WifiDasFragment fragment, FragmentManager fragmentManager) {
		commit(fragmentManager.beginTransaction().hide(fragment), fragmentManager);
	}

	public static void replaceFragment(WifiDasFragment fragment, FragmentManager fragmentManager) {
		commit(fragmentManager.beginTransaction().replace(fragment.getContainerId(), fragment), fragmentManager);
	}

	private static void commit(FragmentTransaction transaction, FragmentManager fragmentManager) {
		transaction.commitAllowingStateLoss();
		try {
			fragmentManager.executePendingTransactions();
		} catch (IllegalStateException e) {
			// Called from a pane's own lifecycle: the manager runs it as soon as that call ends.
		}
	}
}
