/*
 * Caches each URL's ETag and body in private SharedPreferences under prefixed keys. instantiate
 * must run first, because every other method uses mPreferences without a null check.
 */
package com.zaltafen.server.communication.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;

/**
 * Keeps the ETag and body of each answer by URL (SharedPreferences), so a request can send
 * If-None-Match and a 304 is answered with the cached body.
 */
public class ETagCache {

	private static final String PREFERENCES_NAME = "etag_cache";
	private static final String KEY_PREFIX_ETAG = "etag:";
	private static final String KEY_PREFIX_BODY = "body:";

	private static SharedPreferences mPreferences;

	public static void instantiate(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void addIfNoneMatch(HttpURLConnection connection, String url) {
		String eTag = mPreferences.getString(KEY_PREFIX_ETAG + url, null);
		if (eTag != null) {
			connection.setRequestProperty("If-None-Match", eTag);
		}
	}

	public static String getCachedBody(String url) {
		// Returns an empty string when no body is stored for the URL.
		return mPreferences.getString(KEY_PREFIX_BODY + url, "");
	}

	public static void store(String url, String eTag, String body) {
		// An answer without an ETag leaves any earlier pair in place; apply writes the pair
		// asynchronously.
		if (eTag != null) {
			mPreferences.edit()
					.putString(KEY_PREFIX_ETAG + url, eTag)
					.putString(KEY_PREFIX_BODY + url, body)
					.apply();
		}
	}

	/**
	 * Removes both keys, so the next GET for this URL sends no If-None-Match.
	 */
	public static void removeETag(String url) {
		mPreferences.edit()
				.remove(KEY_PREFIX_ETAG + url)
				.remove(KEY_PREFIX_BODY + url)
				.apply();
	}
}
