/*
 * Reads a whole raw resource into memory and decodes it as UTF-8 text.
 */
package com.ralvavan.utils;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

	/** Reads a raw resource as UTF-8 text. */
	public static String loadRawResourceString(Resources res, int rawId) throws IOException {
		InputStream in = res.openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Stops at end of stream, where read returns -1; the finally block closes the stream
			// even if reading fails.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
