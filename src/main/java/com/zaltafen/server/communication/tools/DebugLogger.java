/*
 * Writes debug and warning lines through Android Log under one tag, so server communication can be
 * filtered together.
 */
package com.zaltafen.server.communication.tools;

import android.util.Log;

/**
 * Log lines of the server communication.
 */
public class DebugLogger {

	private static final String LOG_TAG = "ServerCommunication";

	public static void d(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void w(String message) {
		Log.w(LOG_TAG, message);
	}
}
