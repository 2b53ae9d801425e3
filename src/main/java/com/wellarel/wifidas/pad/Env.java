/*
 * Holds the app's shared global state as static fields. These cover default settings, screen
 * metrics, device URLs built from one address, browsing paths for the device and the remote
 * storage, the active media source, selection modes, checked lists and transfer queues. Screens
 * read and write these fields directly, and getCheckedList and getCurrentPath pick the device or
 * remote copy by MediaSource. reset() returns navigation and selection state to its start, and it
 * must run before the checked lists and curFileList are used, because they are declared without a
 * value.
 */
package com.wellarel.wifidas.pad;

import android.content.Context;

import com.wellarel.dialog.LoadingDialog;
import com.wellarel.util.MediaContent;
import com.wellarel.util.QueueListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Env {

	public static boolean debug = false;
	public static int debug_backdoor_timer = 500;
	public static long debug_backdoor_lasttime = 0;
	public static int debug_backdoor_count = 5;
	public static int debug_backdoor_click = 0;

	public static boolean def_playlist = true;
	public static boolean def_thumbnail = true;
	public static boolean def_thumbnail_for_wifi = false;
	public static boolean def_photofling = true;
	public static boolean def_autoscanap = true;
	public static boolean def_resetdefault = false;
	public static boolean def_poweroff = false;

	/**
	 * These stay 0 until other code stores real measurements.
	 */
	public static double ScreenSize = 0;
	public static int deviceScreenWidth = 0;
	public static int deviceScreenHeight = 0;
	public static int contentWidth = 0;
	public static int contentHeight = 0;
	public static String Locale_Language = "en";

	public static String PackageName = "";

	/**
	 * The device's address: the system property wifidas.ip, by default the device's own fixed
	 * address.
	 */
	public static final String WiFi_IP = System.getProperty("wifidas.ip", "10.10.10.254");
	/**
	 * Every device endpoint below is built from this address, so changing WiFi_IP moves all CGI
	 * and settings URLs together.
	 */
	public static final String WiFi_URL = "http://"+ WiFi_IP;

	public static final String SSID_TAG = "Sky-Vault";
	
	// Supported Wi-Fi models and the expected firmware version
	public static final String[] WiFi_Model = { "TG22" };
	public static final String WiFi_Now_FirmwareVersion = "01010200";
	public static final String WiFi_Now_Show_FirmwareVersion = "1.1.2";

	public static final String PLAYLIST_NAME = "/playlist.xml";

	/**
	 * Slideshow effect names; each string equals its constant's name.
	 */
	public static final String SlideshowEffectFadeIn = "SlideshowEffectFadeIn";
	public static final String SlideshowEffectMoveDown = "SlideshowEffectMoveDown";
	public static final String SlideshowEffectMoveLeft = "SlideshowEffectMoveLeft";
	public static final String SlideshowEffectMoveRight = "SlideshowEffectMoveRight";
	public static final String SlideshowEffectMoveUp = "SlideshowEffectMoveUp";

	public static String Pad_RootPath = "/sdcard";
	public static String PadCurrentPath = "";
	public static String Cache_Path = "";
	
	/**
	 * These are null until other code assigns the directories.
	 */
	public static File CacheDirectory = null;
	public static File DataDirectory = null;
	public static File ThumbnailDirectory = null;
	
	public static String SSID = "";
	public static boolean needCheckConnection = true;
	public static boolean needScanAP = true;
	public static boolean AutoScanAP = true;
	public static boolean isSetDatetime = false;

	/**
	 * Each endpoint is a fixed string built once at class load from WiFi_URL.
	 */
	public static final String WiFi_MultiPartitionCheck = WiFi_URL
			+ "/cgi-bin/hddscan.cgi?hdd2";
	/**
	 * The access-point client endpoints share wireless.cgi and differ only in the query word after
	 * "?".
	 */
	public static final String Wifi_ApClientUrl = WiFi_URL + "/cgi-bin/wireless.cgi";
	public static final String Wifi_ApClientStatus = Wifi_ApClientUrl + "?apcli_ip_status";
	public static final String Wifi_ApClientConnect = Wifi_ApClientUrl + "?apcli_connection";
	public static final String Wifi_ApClientForget = Wifi_ApClientUrl + "?apcli_forget_connection";
	public static final String Wifi_getSiteSurvey = Wifi_ApClientUrl + "?get_site_survey";
	public static final String Wifi_getSiteSurvey_WithoutBuffer = Wifi_ApClientUrl + "?get_site_survey_fast";

	/**
	 * Constants ending in "?" or "&" expect the caller to append query parameters directly.
	 * WiFi_UploadUrl has no query part.
	 */
	public static final String WiFi_CGI = WiFi_URL + "/cgi-bin/dir.cgi?";
	public static final String Wifi_File_Action = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?";
	public static final String WiFi_DownloadRoot = WiFi_URL
			+ "/cgi-bin/transfer.cgi?";
	public static final String WiFi_UploadUrl = WiFi_URL
			+ "/cgi-bin/uploadfile.cgi";
	public static final String WiFi_CreateFolder = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?create&";
	public static final String WiFi_DeleteFile = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?del&";
	public static final String WiFi_ModelCheck = WiFi_URL
			+ "/cgi-bin/modelcheck.cgi?";
	/**
	 * Builds on WiFi_ModelCheck, so the query after "modelcheck.cgi?" is just "cmd_get_version".
	 */
	public static final String WiFi_FirmwareVersion = WiFi_ModelCheck
			+ "cmd_get_version";
	public static final String WiFi_SetDatetime = WiFi_URL + "/cgi-bin/settime.cgi?setDate1&";
	/**
	 * Settings pages are served on port 8088 of the same address, and each page comes in a Pad
	 * form and a Phone form.
	 */
	public static final String Settings_Root = WiFi_URL + ":8088";
	public static final String Settings_System_Pad = Settings_Root + "/system/system_forMac.asp";
	public static final String Settings_System_Phone= Settings_Root + "/system/system_forIphone.asp";
	public static final String Settings_Status_Pad= Settings_Root + "/system/status_forMac.asp";
	public static final String Settings_Status_Phone= Settings_Root + "/system/status_forIphone.asp";
	public static final String Settings_Network_Pad= Settings_Root + "/system/network_forMac.asp";
	public static final String Settings_Network_Phone= Settings_Root + "/system/network_forIphone.asp";
	public static final String Settings_Security_Pad= Settings_Root + "/system/security_forMac.asp";
	public static final String Settings_Security_Phone= Settings_Root + "/system/security_forIphone.asp";
	/**
	 * FlingView turns a device path into a playable URL by removing WiFi_RootPath from its start
	 * and putting WiFi_PlayRoot in front. For example, WiFi_RootPath + "pics/a.jpg" becomes
	 * WiFi_PlayRoot + "pics/a.jpg".
	 */
	public static final String WiFi_PlayRoot = WiFi_URL + "/.home/";
	public static final String WiFi_RootPath="/etc_ro/web/.home/";
	
	/**
	 * Also on port 8088, but written out rather than built from Settings_Root.
	 */
	public static final String WiFi_ResetDefault = WiFi_URL + ":8088/goform/LoadDefaultSettings";
	public static final String WiFi_Poweroff = WiFi_URL + "/cgi-bin/control.cgi?cmd_power_off";

	
	
	public static String WiFiCurrentPath = "";

	/**
	 * FlingView reads MediaCurrentPosition as an index into curFileList.
	 */
	public static ListAdapter MediaList;
	public static int MediaCurrentPosition;

	/**
	 * 0 matches none of the three source constants, and reset() sets it back to 0.
	 */
	public static int MediaSource = 0;
	public static int SaveMediaSource = 0;
	/**
	 * getCheckedList and getCurrentPath treat every value other than MediaSource_Pad as the remote
	 * side.
	 */
	public static final int MediaSource_Pad = 1, MediaSource_Wifi = 2, MediaSource_Queue = 3;

	public static boolean isEditMode = false;
	public static boolean isSelectMode = false;
	public static boolean isAddPlayListMode = false;

	public static int PadSelectMode = 0;
	public static int WiFiSelectMode = 0;
	public static int selectMode = 0;
	/**
	 * These are the values for PadSelectMode, WiFiSelectMode and selectMode.
	 */
	public static final int SelectMode_NONE = 0, SelectMode_ALL = 1,
			SelectMode_NULL = 2;

	/**
	 * Null until reset() or other code assigns them.
	 */
	public static ArrayList<MediaContent> PadCheckedList;
	public static ArrayList<MediaContent> WiFiCheckedList;

	/**
	 * Returns WiFiCheckedList for every source other than Pad, including MediaSource_Queue and 0.
	 */
	public static ArrayList<MediaContent> getCheckedList() {
		return MediaSource == MediaSource_Pad ? PadCheckedList
				: WiFiCheckedList;
	}

	/**
	 * A null path for the chosen side becomes "/". An empty path, as reset() leaves it, is
	 * returned empty.
	 */
	public static String getCurrentPath() {
		return MediaSource == MediaSource_Pad ? PadCurrentPath == null ? "/" : PadCurrentPath
		    : WiFiCurrentPath == null ? "/" : WiFiCurrentPath;
	}

	/**
	 * PlayList is a plain ArrayList, while the three queue lists are synchronized wrappers. Single
	 * calls on them lock, but iterating over them needs a synchronized block on the list itself.
	 */
	public static ArrayList<MediaContent> PlayList = new ArrayList<MediaContent>();
	public static List<QueueListItem> QueueList = Collections.synchronizedList(new ArrayList<QueueListItem>());
	public static List<QueueListItem> QueueList_Finish = Collections.synchronizedList(new ArrayList<QueueListItem>());
	public static List<QueueListItem> QueueList_Fail = Collections.synchronizedList(new ArrayList<QueueListItem>());

	public static ArrayList<MediaContent> curFileList;

	/**
	 * Takes Pad_RootPath's value at class load, so later changes to Pad_RootPath do not reach it.
	 */
	public static String DownloadTarget = Pad_RootPath;
	public static String UploadTarget = "";
	
	public static Thread transmissionThread;

  /**
   * The slideshow delay's lower bound, upper bound and current value; the current value starts
   * inside the bounds.
   */
  public static int SliderMinShowDelay = 3000;
  public static int SliderMaxShowDelay = 30000;
  public static int SliderShowDelay = 5000;
	
	public static int ImageRotate = 0;
	
	public static String ResumeMediaPath = "";
	public static int ResumeMediaSeek = 0;

	public static Context context;
	public static LoadingDialog loadingDialog;

	/**
	 * Writes the navigation and selection state as one "name:value" line per field. Lists and
	 * MediaList appear through their toString.
	 */
	public static String getSetting(){
	  String returnString = "";
	  returnString += "PadCurrentPath:" + PadCurrentPath + "\n";
	  returnString += "WiFiCurrentPath:" + WiFiCurrentPath + "\n";
	  returnString += "MediaList:" + MediaList + "\n";
	  returnString += "MediaCurrentPosition:" + MediaCurrentPosition + "\n";
    returnString += "MediaSource:" + MediaSource + "\n";
    returnString += "isEditMode:" + isEditMode + "\n";
    returnString += "isSelectMode:" + isSelectMode + "\n";
    returnString += "PadSelectMode:" + PadSelectMode + "\n";
    returnString += "WiFiSelectMode:" + WiFiSelectMode + "\n";
    returnString += "selectMode:" + selectMode + "\n";
    returnString += "PadCheckedList:" + PadCheckedList + "\n";
    returnString += "WiFiCheckedList:" + WiFiCheckedList + "\n";
	  return returnString;
	}
	
	/**
	 * Restores navigation and selection state and gives the checked lists and curFileList new
	 * empty lists. SaveMediaSource, PlayList, the queues and the settings keep their values.
	 */
	public static void reset() {
		PadCurrentPath = "";
		WiFiCurrentPath = "";

		MediaList = null;
		MediaCurrentPosition = 0;

		// 0 means no source, so until a source is set, getCheckedList and getCurrentPath take the
		// remote side.
		MediaSource = 0;

		isEditMode = false;
		isSelectMode = false;

		PadSelectMode = SelectMode_NONE;
		WiFiSelectMode = SelectMode_NONE;
		selectMode = SelectMode_NONE;

		PadCheckedList = new ArrayList<MediaContent>();
		WiFiCheckedList = new ArrayList<MediaContent>();
		
		curFileList = new ArrayList<MediaContent>();
	}
}
