package com.wellarel.util;

/**
 * One entry of a folder listing or of the playlist. Dir is "1" for a folder.
 */
public class MediaContent {

	/**
	 * The element names of a drive listing and of playlist.xml, in this order.
	 */
	public static final String[] Nodes = { "Name", "Path", "Size", "Dir" };

	public String Name = "";
	public String Path = "";
	public String Size = "0";
	public String Dir = "0";

	public String get(String name) {
		if ("Name".equals(name)) {
			return Name;
		} else if ("Path".equals(name)) {
			return Path;
		} else if ("Size".equals(name)) {
			return Size;
		} else if ("Dir".equals(name)) {
			return Dir;
		}
		return null;
	}

	public void set(String name, String value) {
		if ("Name".equals(name)) {
			Name = value;
		} else if ("Path".equals(name)) {
			Path = value;
		} else if ("Size".equals(name)) {
			Size = value;
		} else if ("Dir".equals(name)) {
			Dir = value;
		}
	}
}
