/*
 * Classifies a file name by its lower-cased last extension, checking the photo, music, video and
 * stream lists in that order. getMIMEType derives a MIME type from that class. The bitmap helpers
 * decode a local file or a stream fetched through NetUtil.
 */
package com.wellarel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellarel.wifidas.pad.WifiDasApp;

import java.io.InputStream;
import java.util.Locale;

/**
 * Media types by file extension. Video plays in the app from the phone; an unknown stream always
 * goes to an outside player.
 */
public class MediaUtil {

	public static final int mediaType_Unknow = 0;
	public static final int mediaType_Photo = 1;
	public static final int mediaType_Music = 2;
	public static final int mediaType_Video = 3;
	public static final int mediaType_UnknowStream = 4;

	private static final String[] photoExtensions = { "jpg", "jpeg", "png", "gif", "bmp" };
	private static final String[] musicExtensions = { "mp3", "wav", "ogg", "m4a", "aac", "wma", "flac", "mid" };
	private static final String[] videoExtensions = { "mp4", "3gp", "m4v", "webm" };
	private static final String[] streamExtensions = { "avi", "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "ts" };

	private static String getExtension(String name) {
		// Only the text after the last dot counts, so "a.tar.JPG" gives "jpg". A name without a
		// dot gives "", which matches no list.
		int dot = name.lastIndexOf('.');
		// Locale.US keeps the lower-casing independent of the user's locale, such as Turkish
		// dotted and dotless i.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	private static boolean contains(String[] extensions, String extension) {
		for (String e : extensions) {
			if (e.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	public static int getMediaType(String name) {
		String extension = getExtension(name);
		if (contains(photoExtensions, extension)) {
			return mediaType_Photo;
		} else if (contains(musicExtensions, extension)) {
			return mediaType_Music;
		} else if (contains(videoExtensions, extension)) {
			return mediaType_Video;
		} else if (contains(streamExtensions, extension)) {
			return mediaType_UnknowStream;
		}
		return mediaType_Unknow;
	}

	public static String getMIMEType(String name) {
		String extension = getExtension(name);
		switch (getMediaType(name)) {
		case mediaType_Photo:
			// Other photo extensions name their subtype directly, so "png" gives "image/png",
			// while "jpg" becomes "image/jpeg".
			return "image/" + ("jpg".equals(extension) ? "jpeg" : extension);
		case mediaType_Music:
			return "audio/*";
		case mediaType_Video:
		// Streams are labelled video too, so the system offers video players for them.
		case mediaType_UnknowStream:
			return "video/*";
		default:
			if ("txt".equals(extension)) {
				return "text/plain";
			} else if ("pdf".equals(extension)) {
				return "application/pdf";
			} else if ("html".equals(extension) || "htm".equals(extension)) {
				return "text/html";
			}
			return "*/*";
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Null when the photo can't be fetched or decoded.
	 */
	public static Bitmap getBitmapByURL(String url) {
		try {
			InputStream in = NetUtil.doRequest(url);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws; the catch then logs the error
				// and returns null.
				in.close();
			}
		} catch (Exception e) {
			WifiDasApp.printStackTrace("Get Bitmap Fail.", e);
			return null;
		}
	}
}
