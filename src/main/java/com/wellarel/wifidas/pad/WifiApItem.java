/*
 * Shows one Wi-Fi access point as a clickable row and opens a connect dialog for it. init inflates
 * the row layout, fills the name, state and signal icons from the ApDataEntity, and registers the
 * row as its own click listener. Each click builds a new ApConnectDialog whose callbacks are
 * forwarded to the listener set through setApConnectDialogListener, or to a no-op default. The
 * connect and forget callbacks first update the row's description on the main thread.
 */
package com.wellarel.wifidas.pad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarel.dialog.ApConnectDialog;
import com.wellarel.dialog.ApConnectDialog.ApConnectDialogListener;
import com.wellarel.util.ApDataEntity;
import com.calsaro.skyvault.R;

public class WifiApItem extends LinearLayout implements View.OnClickListener {
	private Context context;

	public interface WifiApItemListener extends ApConnectDialogListener {
		void onOpenDialog();

		void onDismiss();
	}

	/**
	 * Unlike the other constructors, this one skips init, so no layout is inflated, no data is
	 * bound and clicks are not handled.
	 */
	public WifiApItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WifiApItem(Context context, ApDataEntity ap) {
		super(context);
		init(context, ap);
	}

	public WifiApItem(Context context, AttributeSet attrs, ApDataEntity ap) {
		super(context, attrs);
		init(context, ap);
	}

	private void init(Context context, ApDataEntity ap) {

		this.context = context;

		apData = ap;
		// A no-op default keeps onClick from calling through null before a listener is set.
		apConnectDialogListener = new ApConnectDialogListener() {
			public void onDismissDialog() {
			};

			public void onForgetAP() {
			};

			public void onConnectAP() {
			};

			public void onOpenDialog() {
			};
		};

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.wifi_ap_item, this);
		apConnectedIcon = (ImageView) view.findViewById(R.id.ap_connected_icon);
		apName = (TextView) view.findViewById(R.id.ap_name);
		apDescription = (TextView) view.findViewById(R.id.ap_description);
		apSignalIcon = (ImageView) view.findViewById(R.id.ap_signal_icon);

		setFocusable(true);
		setClickable(true);
		setView(context);
		setOnClickListener(this);
	}

	private ApConnectDialogListener apConnectDialogListener;

	public void setApConnectDialogListener(ApConnectDialogListener apConnectDialogListener) {
		this.apConnectDialogListener = apConnectDialogListener;
	}

	private View view;
	private ApConnectDialog apConnectDialog;
	private ApDataEntity apData;
	private TextView apName;
	private TextView apDescription;
	private ImageView apSignalIcon;
	private ImageView apConnectedIcon;

	private void setView(Context context) {

		apName.setText(apData.name);

		// The security label is set only for networks that are not connected and whose security is
		// not "NONE"; security must not be null here.
		if (apData.connected) {
			apDescription.setText(context.getString(R.string.ap_connected));
			apConnectedIcon.setImageResource(R.drawable.action_item_ok);
		} else {
			if (!apData.security.equals("NONE")) {
				apDescription.setText(context.getString(R.string.wifi_aps_description, apData.security));
			}
			apConnectedIcon.setImageResource(R.drawable.action_item_btn);
		}

		// Signal is bucketed in steps of 20: 55 falls under 61 and shows wifi_signal_2, 100 shows
		// wifi_signal_4, and values of 101 or more leave the icon as the layout set it.
		if (apData.signal < 21) {
			apSignalIcon.setImageResource(R.drawable.wifi_signal_0);
		} else if (apData.signal < 41) {
			apSignalIcon.setImageResource(R.drawable.wifi_signal_1);
		} else if (apData.signal < 61) {
			apSignalIcon.setImageResource(R.drawable.wifi_signal_2);
		} else if (apData.signal < 81) {
			apSignalIcon.setImageResource(R.drawable.wifi_signal_3);
		} else if (apData.signal < 101) {
			apSignalIcon.setImageResource(R.drawable.wifi_signal_4);
		}
	}

	public void onClick(View v) {

		// A fresh dialog is made on each click, bound to this row's data.
		apConnectDialog = new ApConnectDialog(context, apData);

		apConnectDialog.setListener(new ApConnectDialogListener() {

			// Dismiss and open are forwarded as they arrive, without a main-thread post.
			public void onDismissDialog() {
				apConnectDialogListener.onDismissDialog();
			}

			public void onOpenDialog() {
				apConnectDialogListener.onOpenDialog();
			}

			public void onForgetAP() {
				try {
					// Posting runs the text change and the outer callback on the UI thread, also
					// when a rescan has taken the row off the list.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							apDescription.setText(context.getString(R.string.ap_canceling));
							apConnectDialogListener.onForgetAP();
						};
					});
				} catch (Exception ex) {
					WifiDasApp.printStackTrace("Reset WifiApItem to Forget Fail.", ex);
				}
			}

			// Same as onForgetAP: the row shows the connecting text on the main thread, then the
			// outer listener is told.
			public void onConnectAP() {
				try {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							apDescription.setText(context.getString(R.string.ap_connecting));
							apConnectDialogListener.onConnectAP();
						};
					});
				} catch (Exception ex) {
					WifiDasApp.printStackTrace("Reset WifiApItem to Connecting Fail.", ex);
				}
			}
		});
		apConnectDialog.show();
	}
}
