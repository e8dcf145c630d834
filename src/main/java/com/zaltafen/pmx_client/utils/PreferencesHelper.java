/*
 * Static typed access to one private SharedPreferences file for app settings and server-provided
 * values. init must run before any getter or setter, since all of them go through the static
 * mPreferences. Setters use apply, which updates the in-memory values at once and writes to disk
 * in the background. Most getters supply a default for a missing key. The API URLs are stored as
 * Gson JSON and the filter mode as its enum name.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.server.communication.tools.ApiUrls;

public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "pmx_preferences";

    private static final String KEY_API_URLS = "api_urls";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_CDN_URL = "cdn_url";
    private static final String KEY_CURRENT_CATEGORY_SELECTION_ID = "current_category_selection_id";
    private static final String KEY_CURRENT_FILTER_MODE = "current_filter_mode";
    private static final String KEY_DOWNLOAD_ONLY_VIA_WIFI = "download_only_via_wifi";
    private static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    private static final String KEY_IS_CATEGORY_LIST_VIEW_OPEN = "is_category_list_view_open";
    private static final String KEY_IS_PDF_ENABLED = "is_pdf_enabled";
    private static final String KEY_IS_PDF_SHARE_VIA_EMAIL_ENABLED = "is_pdf_share_via_email_enabled";
    private static final String KEY_IS_TTS_TEXT_WIDGET_ENABLED = "is_tts_text_widget_enabled";
    private static final String KEY_ONLINE_SEARCH_ENABLED = "online_search_enabled";
    private static final String KEY_READER_BACKGROUND_COLOR = "reader_background_color";
    private static final String KEY_USE_CATEGORIZED_SUBSCRIPTIONS = "use_categorized_subscriptions";
    private static final String KEY_USE_UNCUT_COVERS = "use_uncut_covers";
    private static final String KEY_WIDGET_ICON_SHOW_MODE = "widget_icon_show_mode";

    /**
     * Null until init; any getter or setter called before it throws NullPointerException.
     */
    private static SharedPreferences mPreferences;

    public static void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; calling init again just rebinds
        // the same file.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        // Each call starts a fresh editor, and every setter commits its single change with apply.
        return mPreferences.edit();
    }

    public static ApiUrls getApiUrls() {
        // A missing key makes fromJson return null, so callers always get an object, never null.
        ApiUrls apiUrls = new Gson().fromJson(mPreferences.getString(KEY_API_URLS, null), ApiUrls.class);
        return apiUrls == null ? new ApiUrls() : apiUrls;
    }

    public static void setApiUrls(ApiUrls apiUrls) {
        // A null apiUrls is written as the JSON text null, which reads back as null and so again
        // as a new ApiUrls.
        edit().putString(KEY_API_URLS, new Gson().toJson(apiUrls)).apply();
    }

    public static int getAppVersion() {
        // Integer.MIN_VALUE marks that no version was ever stored.
        return mPreferences.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
    }

    public static void setAppVersion(int appVersion) {
        edit().putInt(KEY_APP_VERSION, appVersion).apply();
    }

    public static void setCdnUrl(String cdnUrl) {
        edit().putString(KEY_CDN_URL, cdnUrl).apply();
    }

    public static long getCurrentCategorySelectionId() {
        // 0 is returned when no selection has been stored.
        return mPreferences.getLong(KEY_CURRENT_CATEGORY_SELECTION_ID, 0);
    }

    public static void setCurrentCategorySelectionId(long categorySelectionId) {
        edit().putLong(KEY_CURRENT_CATEGORY_SELECTION_ID, categorySelectionId).apply();
    }

    /**
     * @throws Exception when no filter mode is stored yet
     */
    public static FilterMode getCurrentFilterMode() throws Exception {
        // A stored name that matches no FilterMode constant also throws, as
        // IllegalArgumentException.
        return FilterMode.valueOf(mPreferences.getString(KEY_CURRENT_FILTER_MODE, null));
    }

    public static void setCurrentFilterMode(FilterMode filterMode) {
        // Stores the constant's name, not its ordinal, so reordering the enum keeps stored values
        // readable, while renaming a constant does not.
        edit().putString(KEY_CURRENT_FILTER_MODE, filterMode.name()).apply();
    }

    public static boolean isDownloadOnlyViaWifi() {
        // Defaults to false, so downloads run on any network until the user turns this on.
        return mPreferences.getBoolean(KEY_DOWNLOAD_ONLY_VIA_WIFI, false);
    }

    public static void setDownloadOnlyViaWifi(boolean downloadOnlyViaWifi) {
        edit().putBoolean(KEY_DOWNLOAD_ONLY_VIA_WIFI, downloadOnlyViaWifi).apply();
    }

    public static String getGcmRegistrationId() {
        // null means no registration id has been stored.
        return mPreferences.getString(KEY_GCM_REGISTRATION_ID, null);
    }

    public static void setGcmRegistrationId(String gcmRegistrationId) {
        edit().putString(KEY_GCM_REGISTRATION_ID, gcmRegistrationId).apply();
    }

    public static boolean isCategoryListViewOpen() {
        // Defaults to false, so the category list starts closed.
        return mPreferences.getBoolean(KEY_IS_CATEGORY_LIST_VIEW_OPEN, false);
    }

    public static void setIsCategoryListViewOpen(boolean isOpen) {
        edit().putBoolean(KEY_IS_CATEGORY_LIST_VIEW_OPEN, isOpen).apply();
    }

    public static boolean isPdfEnabled() {
        // Defaults to false until a value is stored.
        return mPreferences.getBoolean(KEY_IS_PDF_ENABLED, false);
    }

    public static void setIsPdfEnabled(boolean isPdfEnabled) {
        edit().putBoolean(KEY_IS_PDF_ENABLED, isPdfEnabled).apply();
    }

    public static void setIsPdfShareViaEmailEnabled(boolean isEnabled) {
        edit().putBoolean(KEY_IS_PDF_SHARE_VIA_EMAIL_ENABLED, isEnabled).apply();
    }

    public static void setIsTTSTextWidgetEnabled(boolean isEnabled) {
        edit().putBoolean(KEY_IS_TTS_TEXT_WIDGET_ENABLED, isEnabled).apply();
    }

    public static void setOnlineSearchEnabled(boolean isEnabled) {
        edit().putBoolean(KEY_ONLINE_SEARCH_ENABLED, isEnabled).apply();
    }

    public static int getReaderBackgroundColor() {
        // Color.BLACK is returned when no color has been stored; the value is a packed ARGB int.
        return mPreferences.getInt(KEY_READER_BACKGROUND_COLOR, Color.BLACK);
    }

    public static void setUseCategorizedSubscriptions(boolean useCategorizedSubscriptions) {
        edit().putBoolean(KEY_USE_CATEGORIZED_SUBSCRIPTIONS, useCategorizedSubscriptions).apply();
    }

    public static void setUseUncutCovers(boolean useUncutCovers) {
        edit().putBoolean(KEY_USE_UNCUT_COVERS, useUncutCovers).apply();
    }

    public static void setWidgetIconShowMode(String widgetIconShowMode) {
        // Stored as the raw string, without any check on its value.
        edit().putString(KEY_WIDGET_ICON_SHOW_MODE, widgetIconShowMode).apply();
    }
}
