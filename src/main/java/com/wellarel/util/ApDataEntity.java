package com.wellarel.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One network of the device's site survey, read from one child of the survey's root:
 * <AP><SSID>name</SSID><Channel>6</Channel><Security>WPA2PSK</Security><Signal>80</Signal>
 * <Speed>54 Mbps</Speed><Connected>1</Connected></AP>
 * A missing element leaves its default. Security is "NONE" for an open network, "WEP", "WPAPSK"
 * or "WPA2PSK" otherwise; signal is 0..100; Connected is 1 for the network the device has joined.
 */
public class ApDataEntity {
	public String name = "";
	public boolean connected;
	public String security = "NONE";
	public int signal;
	public String channel = "";
	public String speed = "";

	/**
	 * A signal that is not a whole number throws NumberFormatException.
	 */
	public ApDataEntity(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String value = child.getTextContent();
			if ("SSID".equals(child.getNodeName())) {
				name = value;
			} else if ("Channel".equals(child.getNodeName())) {
				channel = value;
			} else if ("Security".equals(child.getNodeName())) {
				security = value;
			} else if ("Signal".equals(child.getNodeName())) {
				signal = Integer.parseInt(value.trim());
			} else if ("Speed".equals(child.getNodeName())) {
				speed = value;
			} else if ("Connected".equals(child.getNodeName())) {
				connected = "1".equals(value);
			}
		}
	}

	/**
	 * WEP networks take a key index and a hex key instead of a password.
	 */
	public boolean isWep() {
		return security.startsWith("WEP");
	}

	public boolean isOpen() {
		return "NONE".equals(security);
	}
}
