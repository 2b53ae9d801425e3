package com.wellarel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellarel.util.ApDataEntity;
import com.wellarel.util.NetUtil;
import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;
import com.calsaro.skyvault.R;

import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Connect dialog of one network of the device's site survey. It shows what the survey told of the
 * network. A network not joined offers Connect, with the password its security needs (for WEP the
 * key index and the hex key); the joined one offers Forget instead, and its IP address and gateway
 * are asked of the device when the dialog opens. Every request runs off the UI thread.
 */
public class ApConnectDialog extends AlertDialog {
	public static interface ApConnectDialogListener {
		public void onOpenDialog();

		public void onDismissDialog();

		public void onConnectAP();

		public void onForgetAP();
	}

	private ApDataEntity ap;
	private ApConnectDialogListener listener;
	private Handler handler = new Handler();
	private View view;
	private TextView apStatus;
	private TextView apIpAddress;
	private TextView apGateway;
	private EditText apPassword;
	private EditText apWepHexKey;
	private Spinner apKeyIndex;

	public ApConnectDialog(Context context, ApDataEntity ap) {
		super(context);
		this.ap = ap;

		view = LayoutInflater.from(context).inflate(R.layout.ap_connect_dialog, null);
		setTitle(ap.name);
		setView(view);

		apStatus = (TextView) view.findViewById(R.id.ap_status_title);
		apIpAddress = (TextView) view.findViewById(R.id.ap_ip_address_value);
		apGateway = (TextView) view.findViewById(R.id.ap_gateway_ip_value);
		apPassword = (EditText) view.findViewById(R.id.ap_password);
		apWepHexKey = (EditText) view.findViewById(R.id.ap_wep_hex_key);
		apKeyIndex = (Spinner) view.findViewById(R.id.ap_key_index);

		((TextView) view.findViewById(R.id.ap_speed_value)).setText(ap.speed);
		((TextView) view.findViewById(R.id.ap_signal_strength_value)).setText(getSignalStrength(ap.signal));
		((TextView) view.findViewById(R.id.ap_security_value)).setText(ap.security);
		((TextView) view.findViewById(R.id.ap_channel_value)).setText(ap.channel);

		// WEP keys are numbered 1 to 4.
		ArrayAdapter<String> keyIndexes = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, new String[] { "1", "2", "3", "4" });
		keyIndexes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		apKeyIndex.setAdapter(keyIndexes);

		// The addresses are known only for the joined network. The keys are asked only of a
		// secured network not joined yet: WEP takes the key index and hex key, the others a
		// password.
		boolean askKey = !ap.connected && !ap.isOpen();
		setVisible(R.id.ap_ip_address_layout, ap.connected);
		setVisible(R.id.ap_gateway_ip_layout, ap.connected);
		setVisible(R.id.ap_password_layout, askKey && !ap.isWep());
		setVisible(R.id.ap_key_index_layout, askKey && ap.isWep());
		setVisible(R.id.ap_wep_hex_key_layout, askKey && ap.isWep());
		setVisible(R.id.ap_show_password_layout, askKey);

		((CheckBox) view.findViewById(R.id.ap_show_password))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PasswordTransformationMethod hide = isChecked ? null
								: PasswordTransformationMethod.getInstance();
						apPassword.setTransformationMethod(hide);
						apWepHexKey.setTransformationMethod(hide);
					}
				});

		if (ap.connected) {
			apStatus.setText(context.getString(R.string.ap_check_connect));
			setButton(BUTTON_POSITIVE, context.getString(R.string.ap_forget_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							forget();
						}
					});
		} else {
			apStatus.setText(context.getString(R.string.ap_status_value));
			setButton(BUTTON_POSITIVE, context.getString(R.string.ap_connect_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							connect();
						}
					});
		}
		setButton(BUTTON_NEGATIVE, context.getString(R.string.ap_cancel_button),
				(DialogInterface.OnClickListener) null);

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (ApConnectDialog.this.ap.connected) {
					retrieveClientStatus();
				}
				if (listener != null) {
					listener.onOpenDialog();
				}
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismissDialog();
				}
			}
		});
	}

	public void setListener(ApConnectDialogListener listener) {
		this.listener = listener;
	}

	private void setVisible(int id, boolean visible) {
		view.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The same steps of 20 as the signal icons of WifiApItem: up to 20 is poor, above 80
	 * excellent.
	 */
	private String getSignalStrength(int signal) {
		int text;
		if (signal < 21) {
			text = R.string.ap_signal_strength_poor;
		} else if (signal < 41) {
			text = R.string.ap_signal_strength_fair;
		} else if (signal < 61) {
			text = R.string.ap_signal_strength_normal;
		} else if (signal < 81) {
			text = R.string.ap_signal_strength_good;
		} else {
			text = R.string.ap_signal_strength_excellent;
		}
		return getContext().getString(text);
	}

	/**
	 * Asks the device for its link's addresses, <ApcliStatus><IP>a</IP><Gateway>b</Gateway>
	 * </ApcliStatus>. A joined network without an IP address yet is still obtaining one. A failed
	 * request is only logged and leaves the status at "checking".
	 */
	private void retrieveClientStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inputStream = NetUtil.doRequest(Env.Wifi_ApClientStatus, 10000);
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Document doc = docFactory.newDocumentBuilder().parse(inputStream);
					final String ip = doc.getElementsByTagName("IP").item(0).getTextContent();
					final String gateway = doc.getElementsByTagName("Gateway").item(0).getTextContent();
					handler.post(new Runnable() {
						@Override
						public void run() {
							apIpAddress.setText(ip);
							apGateway.setText(gateway);
							apStatus.setText(getContext().getString(
									ip.length() > 0 ? R.string.ap_connected : R.string.ap_sta_connecting));
						}
					});
				} catch (Exception e) {
					WifiDasApp.printStackTrace("Get Ap Client Status Fail.", e);
				}
			}
		}).start();
	}

	/**
	 * Joins the network: apcli_connection&ssid=..&security=..&channel=..&password=.. and, for WEP,
	 * &keyindex=1..4, the hex key being the password. The device's answer is not read; the next
	 * site survey shows whether the network was joined.
	 */
	private void connect() {
		try {
			String key = ap.isWep() ? apWepHexKey.getText().toString() : apPassword.getText().toString();
			String url = Env.Wifi_ApClientConnect + "&ssid=" + URLEncoder.encode(ap.name, "UTF-8")
					+ "&security=" + URLEncoder.encode(ap.security, "UTF-8")
					+ "&channel=" + URLEncoder.encode(ap.channel, "UTF-8")
					+ "&password=" + URLEncoder.encode(key, "UTF-8");
			if (ap.isWep()) {
				url += "&keyindex=" + (apKeyIndex.getSelectedItemPosition() + 1);
			}
			new NetUtil.HttpGet_Async().execute(url);
		} catch (Exception e) {
			WifiDasApp.printStackTrace("Connect Ap Fail.", e);
		}
		if (listener != null) {
			listener.onConnectAP();
		}
	}

	/**
	 * Leaves the joined network; the device has one client link, so no network is named.
	 */
	private void forget() {
		new NetUtil.HttpGet_Async().execute(Env.Wifi_ApClientForget);
		if (listener != null) {
			listener.onForgetAP();
		}
	}
}
