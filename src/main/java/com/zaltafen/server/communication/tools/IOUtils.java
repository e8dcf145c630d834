/*
 * Closes streams quietly: null is skipped, and an IOException from close is logged rather than
 * thrown, so closing in a finally cannot hide an earlier exception.
 */
package com.zaltafen.server.communication.tools;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	private static final String LOG_TAG = IOUtils.class.getSimpleName();

	public static void closeInputStream(InputStream inputStream) {
		close(inputStream);
	}

	public static void closeOutputStream(OutputStream outputStream) {
		close(outputStream);
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, ":: close ::", e);
			}
		}
	}
}
