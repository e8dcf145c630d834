// Stand-in for the Flurry analytics SDK (see the class comment).
package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (the served one lacks onStartSession(Context, String)):
 * keeps count of the open analytics sessions; sends nothing over the network.
 */
public final class FlurryAgent {

    private static int mOpenSessions;

    public static synchronized void onStartSession(Context context, String apiKey) {
        mOpenSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (mOpenSessions > 0) {
            mOpenSessions--;
        }
    }

    public static synchronized int getOpenSessionCount() {
        return mOpenSessions;
    }
}
