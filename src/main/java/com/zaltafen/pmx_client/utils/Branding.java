/*
 * Static lookups of named resources: each getter resolves the name to an id in the app's package
 * at call time, then reads the bool, integer or string. The store and URL helpers are named
 * shortcuts over getString.
 */
package com.zaltafen.pmx_client.utils;

import android.content.res.Resources;
import android.view.View;

import com.zaltafen.pmx_client.PMXApplication;

/**
 * Reads the branding values of this app build from its resources (res/values/branding.xml) by name.
 */
public class Branding {

    private static final String APP_STORE_GOOGLE = "google";
    private static final String APP_STORE_AMAZON = "amazon";

    private static Resources getResources() {
        return PMXApplication.getInstance().getResources();
    }

    private static int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and the getters
        // then throw Resources.NotFoundException.
        return getResources().getIdentifier(name, type, PMXApplication.getInstance().getPackageName());
    }

    public static boolean getBoolean(String name) {
        return getResources().getBoolean(getIdentifier(name, "bool"));
    }

    public static int getInteger(String name) {
        return getResources().getInteger(getIdentifier(name, "integer"));
    }

    public static String getString(String name) {
        return getResources().getString(getIdentifier(name, "string"));
    }

    public static int getVisibilityForBoolean(String name) {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        return getBoolean(name) ? View.VISIBLE : View.GONE;
    }

    public static String getFlurryKey() {
        return getString("flurry_key");
    }

    public static float getReaderMaxZoomScale() {
        // The integer resource widens to float, so 3 becomes 3.0f.
        return getInteger("reader_max_zoom_scale");
    }

    public static boolean isGoogleAppStore() {
        // Exact, case-sensitive match; any other value, such as "Google", makes both store checks
        // false.
        return APP_STORE_GOOGLE.equals(getString("app_store"));
    }

    public static boolean isAmazonAppStore() {
        return APP_STORE_AMAZON.equals(getString("app_store"));
    }

    public static String getServerBaseUrl() {
        return getString("server_base_url");
    }
}
