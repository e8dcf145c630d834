/*
 * Maps a branding string onto an ActivityInfo orientation constant and requests that orientation
 * for the given activity.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class UiUtils {

    private static final String ORIENTATION_PORTRAIT = "portrait";
    private static final String ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Applies the branding value "screen_orientation" (portrait, landscape, else the device decides).
     */
    public static void applyAppScreenOrientation(Activity activity) {
        // A missing screen_orientation resource makes Branding.getString throw
        // Resources.NotFoundException here.
        activity.setRequestedOrientation(getScreenOrientation(Branding.getString("screen_orientation")));
    }

    private static int getScreenOrientation(String orientation) {
        // Exact, case-sensitive match; null or any other text, such as "Portrait", yields
        // SCREEN_ORIENTATION_UNSPECIFIED.
        if (ORIENTATION_PORTRAIT.equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (ORIENTATION_LANDSCAPE.equals(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
