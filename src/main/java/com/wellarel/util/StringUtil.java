/*
 * Reads a stream to its end in 8 KB chunks into memory, then decodes all bytes at once as UTF-8,
 * so characters split across chunks stay whole.
 */
package com.wellarel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public static String valueOf(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			inputStream.close();
		}
		return out.toString("UTF-8");
	}
}
