package com.wellarel.util;

import org.w3c.dom.Node;

// SKELETON: to be written for real.
public class ApDataEntity {
	public String name = "";
	public boolean connected;
	public String security = "NONE";
	public int signal;

	public ApDataEntity(Node node) {
	}
}
