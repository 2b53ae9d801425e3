/*
 * Holds one transfer entry: paths, name, type and status codes, plus the expected Size and the
 * running Progress in bytes that NetUtil's loops update.
 */
package com.wellarel.util;

public class QueueListItem {

	public final static int TYPE_DOWNLOAD = 0;
	public final static int TYPE_UPLOAD = 1;

	public final static int STATUS_WAITING = 0;
	public final static int STATUS_FINISH = 1;
	public final static int STATUS_FAIL = 2;
	public final static int STATUS_DOING = 3;

	public String SourcePath = "";
	public String TargetPath = "";
	public String Name = "";
	public int Type = TYPE_DOWNLOAD;
	public double Size = 0;
	public double Progress = 0;
	public int Status = STATUS_WAITING;

}
