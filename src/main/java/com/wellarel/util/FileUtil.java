package com.wellarel.util;

import com.wellarel.wifidas.pad.Env;

import java.io.File;

public class FileUtil {

	/**
	 * The cache is the given folder, with thumbnails inside it; the data folder (playlist.xml)
	 * sits beside it, so emptying the cache keeps the playlist.
	 */
	public static void initCacheDirectory(File cacheDir) {
		Env.CacheDirectory = cacheDir;
		Env.ThumbnailDirectory = new File(cacheDir, "thumbnail");
		Env.DataDirectory = new File(cacheDir.getParentFile(), "data");

		Env.CacheDirectory.mkdirs();
		Env.ThumbnailDirectory.mkdirs();
		Env.DataDirectory.mkdirs();
	}

	/**
	 * Deletes the files of the cache folder; its sub-folders stay.
	 */
	public static void deleteCacheFiles() {
		File[] files = Env.CacheDirectory == null ? null : Env.CacheDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
