/*
 * Static helpers for the client: opening URLs or HTML in the system or in-app browser, formatting
 * dates, prices and button text, pulling file names and suffixes out of URLs, posting the push
 * registration id, and reading app version, screen and OS facts. Most device queries go through
 * the PMXApplication singleton. State is shared through PreferencesHelper: a successful
 * registration post stores the version code and the id, and isApplicationUpdated reads and
 * rewrites that same version code. Its result therefore depends on whether a registration or an
 * earlier check has already run.
 */
package com.zaltafen.pmx_client.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.activities.WebViewActivity;
import com.zaltafen.pmx_client.enums.promotion.DisplayMode;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.GCMRegistrationId;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.tools.DebugLogger;
import com.zaltafen.server.communication.tools.RequestListener;

import java.io.InvalidObjectException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

  public static final String MIME_TEXT_PLAIN = "text/plain";
  public static final String MIME_TEXT_HTML = "text/html";

  public static final String LOG_TAG = Utils.class.getSimpleName();

  public static final String UNKNOWN = "unknown";

  public static final String AMAZONSTORE_URL_PREFIX =
    "http://www.amazon.com/gp/mas/dl/android?p=";
  public static final String PLAYSTORE_URL_PREFIX =
    "https://play.google.com/store/apps/details?id=";

  /**
   * Evaluated in int as 86,400,000, which fits in an int; getReviewIntervalInMilliSec then widens
   * it by multiplying as long.
   */
  private static final long ONE_DAY_IN_MILLISEC =
    24 * 60 * 60 * 1000;

  /**
   * Open the given <code>url</code> in the default browser.
   */
  public static void openExternalBrowser(Context context, String url) {
    // An invalid URL starts nothing and shows a long error toast instead.
    if (URLUtil.isValidUrl(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // NEW_TASK is required by Android when the context is not an Activity, e.g. an application
      // context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } else {
      Toaster.toastLong(R.string.toast_error_invalid_url);
    }
  }

  /**
   * Open the given <code>url</code> in an in app browser.
   */
  public static void openInternalBrowser(Context context, String url) {
    // Unlike openExternalBrowser, an invalid URL is dropped silently with no toast.
    if (URLUtil.isValidUrl(url)) {
      Intent intent = new Intent(context, WebViewActivity.class);
      intent.putExtra("intent_key_url", url);
      context.startActivity(intent);
    }
  }

  public static void openInternalBrowserWithHtmlContent(Context context, String htmlContent) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("intent_key_html_content", htmlContent);
    context.startActivity(intent);
  }

  /**
   * Each call builds its own cached thread pool, so tasks started here do not wait behind one
   * another on a shared executor.
   */
  public static <Params, Progress, Result> void executeBackgroundTask(
    AsyncTask<Params, Progress, Result> task, Params... params) {

    ExecutorService exe = Executors.newCachedThreadPool();

    try {
      if (params != null && params.length > 0) {
        task.executeOnExecutor(exe, params);
      } else {
        // With no params the task receives a null array rather than an empty one.
        task.executeOnExecutor(exe, (Params[]) null);
      }
    } catch (Error e) {
      Log.e(LOG_TAG, ":: executeBackgroundTask ::", e);
    }
  }

  /**
   * A null date throws InvalidObjectException; otherwise it yields a zero-padded day and month and
   * a four-digit year, joined by dots.
   */
  public static String formatDate(Date date) throws InvalidObjectException {
    validateObject(date);
    SimpleDateFormat sdfDestination = new SimpleDateFormat("dd.MM.yyyy");
    return sdfDestination.format(date);
  }

  public static void validateObject(Object object) throws InvalidObjectException {
    if (object == null) {
      throw new InvalidObjectException("The object to work with is null");
    }
  }

  /**
   * Both arguments must be non-null; "9.99" and "EUR" give "9.99 EUR".
   */
  public static String formatPrice(String value, String currency) throws InvalidObjectException {
    validateObject(currency);
    validateObject(value);

    return value + " " + currency;
  }

  /**
   * Returns everything after the last slash, e.g. "a/b/c.mp3" gives lastIndexOf 3 and "c.mp3". A
   * URL with no slash gives -1 and fails validateIndex. A trailing slash gives an empty name.
   */
  public static String extractFileName(String url) throws FileNameExtractionException {
    if (TextUtils.isEmpty(url)) {
      throw new FileNameExtractionException("url is empty");
    }

    int beginIndex = url.lastIndexOf("/");
    int endIndex = url.length();

    validateIndex(beginIndex, endIndex);

    return url.substring(beginIndex + 1, endIndex);
  }

  private static void validateIndex(int index, int pathLength)
    throws FileNameExtractionException {

    // Rejects negative indexes and any index past the string length.
    if (index < 0 || index > pathLength) {
      throw new FileNameExtractionException("index is < 0");
    }
  }

  /**
   * Returns "" for an empty URL or one without a dot. Otherwise the suffix runs from the last dot
   * before the query to the query start. For "x/song.mp3?t=1", the end is 10, the dot is at 6, and
   * the result is ".mp3". A dot only inside the query, as in "x/a?b.c", gives -1 and throws.
   */
  public static String extractFileSuffix(String url) throws FileNameExtractionException {
    String suffix = "";

    if (!TextUtils.isEmpty(url) && url.contains(".")) {
      int endIndex = getSuffixEnd(url);
      int beginIndex = url.lastIndexOf(".", endIndex);
      int pathLength = url.length();

      validateIndex(beginIndex, pathLength);
      validateIndex(endIndex, pathLength);

      suffix = url.substring(beginIndex, endIndex);
      validateSuffix(suffix);
    }

    return suffix;
  }

  private static int getSuffixEnd(String url) {
    // Uses the first "?", so the query is cut at its start.
    return (url.contains("?")) ? url.indexOf("?") : url.length();
  }

  private static void validateSuffix(String suffix) throws FileNameExtractionException {

    // Only these four suffixes pass, compared case-sensitively, so ".JPG" throws.
    if (!(suffix.equals(".jpg") ||
      suffix.equals(".mp3") ||
      suffix.equals(".mp4") ||
      suffix.equals(".zip"))) {

      throw new FileNameExtractionException("suffix is invalid");
    }
  }

  /**
   * Send the GCM registration ID to the application server.
   *
   * @param context application's context.
   * @param registrationId registration ID
   */
  public static void postGCMRegistrationIdToServer(final Context context,
                                                   final String registrationId) {

    // The id is wrapped and serialized to JSON before posting; the raw id is kept separately to
    // store on success.
    GCMRegistrationId gcmRegistrationId = new GCMRegistrationId(registrationId);
    String json = gcmRegistrationId.toJSONString();

    trySendGCMRegistrationIdRequest(context, registrationId, json);
  }

  private static void trySendGCMRegistrationIdRequest(Context context, String registrationId, String json) {
    try {
      sendGCMRegistrationIdRequest(context, registrationId, json);
    } catch (ApiNotInitializedException e) {
      // Thrown when ServerHelper has no registration URL configured; the user sees a toast and
      // nothing is stored.
      Toaster.toastLong(R.string.toast_error_missing_url, "GCMRegistrationUrl");
    }
  }

  private static void sendGCMRegistrationIdRequest(final Context context,
                                                   final String registrationId,
                                                   String json) throws ApiNotInitializedException {

    ServerHelper.sendGCMRegistrationIdRequest(json,
      new RequestListener<Reader>() {

        @Override
        public void onResponse(Reader response, int responseCode) {
          DebugLogger.d(" :: GCMRegistration :: RegisterGCM POST to server success");
          // Only on success are the current version code and the id saved. A failed post leaves
          // the previous values, so a later isApplicationUpdated still compares against the old
          // version.
          PreferencesHelper.setAppVersion(getAppVersion(context));
          PreferencesHelper.setGcmRegistrationId(registrationId);
        }

        @Override
        public void onResponseFailed(Exception exception) {
          // Failures are only logged; no retry is made here.
          DebugLogger.w(" :: GCMRegistration :: RegisterGCM POST to server failed - "
            + exception.getMessage());
        }
      });
  }

  /**
   * Compares the stored version code with the installed one. On a mismatch it stores the current
   * code, so the first call after an upgrade returns true and later calls return false.
   */
  public static boolean isApplicationUpdated(Context context) {
    int registeredVersion = PreferencesHelper.getAppVersion();
    int currentVersion = getAppVersion(context);

    boolean hasChanged = false;

    if (registeredVersion != currentVersion) {
      PreferencesHelper.setAppVersion(currentVersion);
      hasChanged = true;
    }

    return hasChanged;
  }

  public static boolean isCollectionEmpty(Collection collection) {
    // Treats null the same as an empty collection.
    return collection == null || collection.isEmpty();
  }

  public static boolean isDeviceInPortrait() {
    return PMXApplication.getInstance().getResources().getConfiguration().orientation
      == Configuration.ORIENTATION_PORTRAIT;
  }

  public static boolean isDeviceInLandscape() {
    return PMXApplication.getInstance().getResources().getConfiguration().orientation
      == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Sorts the given list in place and returns that same list; null passes through unchanged. Ids
   * are cast to int before subtracting, and ascending puts smaller ids first.
   */
  public static <DataObject extends AbstractDataObject> List<DataObject> sortById(
    List<DataObject> dataObjectsList, final boolean ascending) {

    if (dataObjectsList != null) {
      Collections.sort(dataObjectsList, new Comparator<DataObject>() {
        @Override
        public int compare(DataObject one, DataObject other) {
          return ascending ?
            (int) one.getId() - (int) other.getId() :
            (int) other.getId() - (int) one.getId();
        }
      });
    }

    return dataObjectsList;
  }

  public static boolean equals(String one, String theOther) {
    // Null on either side gives false, even when both are null.
    return one != null && theOther != null && one.equals(theOther);
  }

  public static boolean equals(Class one, Class theOther) {
    return one != null && theOther != null && one.equals(theOther);
  }

  /**
   * Falls back to "unknown" if the package lookup fails or the version name is empty.
   */
  public static String tryGetAppVersionName() {
    String appVersionName = UNKNOWN;

    try {
      appVersionName = getAppVersionName();
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, ":: tryGetAppVersionName ::", e);
    }

    return appVersionName;
  }

  private static String getAppVersionName() throws PackageManager.NameNotFoundException {
    final Context context = PMXApplication.getInstance().getApplicationContext();

    PackageInfo info = context.getPackageManager().getPackageInfo(
      context.getPackageName(), 0);

    return TextUtils.isEmpty(info.versionName) ? UNKNOWN : info.versionName;
  }

  public static long getReviewIntervalInMilliSec() {
    // The branding value is a day count, e.g. 3 gives 259,200,000 ms.
    return ONE_DAY_IN_MILLISEC * Branding.getInteger("review_interval_in_days");
  }

  public static String getStoreUrl() {
    final String packageName = PMXApplication.getInstance().getPackageName();
    // The prefix is chosen by the branding's store flag, and the app's package name is appended as
    // the id parameter.
    return (Branding.isAmazonAppStore() ?
      AMAZONSTORE_URL_PREFIX :
      PLAYSTORE_URL_PREFIX) + packageName;
  }

  public static boolean isMailClientInstalled(Context context) {

    final Intent emailIntent = new Intent(Intent.ACTION_SEND);

    // it's not ACTION_SENDTO !
    emailIntent.setType(MIME_TEXT_HTML);

    // Any installed activity accepting an HTML send counts, so a non-mail sharing app also makes
    // this true.
    final PackageManager pm = context.getPackageManager();
    final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(emailIntent, 0);

    return resolveInfoList.size() > 0;
  }

  public static int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // Returns the integer versionCode, the value compared by isApplicationUpdated.
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // Failing to find its own package is treated as fatal rather than returned as a default.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  public static String formatSubscriptionPurchaseButtonText(SubscriptionType subscriptionType, String price) {
    StringBuilder buffer = new StringBuilder(1024);

    // Yields "Title | price"; the 1024 capacity only pre-sizes the buffer.
    buffer.append(subscriptionType.mTitle).append(" | ");
    buffer.append(price);

    return buffer.toString();
  }

  public static boolean isSmallScreen() {
    return (PMXApplication.getInstance().getResources().getConfiguration().screenLayout &
      Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
  }

  public static boolean isNormalScreen() {
    return (PMXApplication.getInstance().getResources().getConfiguration().screenLayout &
      Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
  }

  public static boolean isPhoneScreen() {
    return isSmallScreen() || isNormalScreen();
  }

  public static Date createDate(int year, int monthOfYear, int dayOfMonth) {
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes all fields first, so seconds and milliseconds are 0 and the result is local
    // midnight. monthOfYear follows Calendar's zero-based months, where 0 is January.
    calendar.clear();
    calendar.set(year, monthOfYear, dayOfMonth, 0, 0);

    return calendar.getTime();
  }

  public static DisplayMode getDisplayMode(String modeString) {
    // Matches only the exact lowercase enum names, so "fit" gives FIT while "Fit" or null gives
    // NOT_AVAILABLE.
    if (TextUtils.equals(modeString, DisplayMode.FIT.name().toLowerCase())) {
      return DisplayMode.FIT;
    } else if (TextUtils.equals(modeString, DisplayMode.CROP.name().toLowerCase())) {
      return DisplayMode.CROP;
    } else {
      return DisplayMode.NOT_AVAILABLE;
    }
  }

  public static boolean isDeviceVersionAboveKitkat() {
    // Strictly greater, so KitKat itself returns false.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
  }

  public static boolean isDeviceVersionBelowMarshmallow() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
  }

  public static boolean isAppInForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
      .getRunningAppProcesses();
    String packageName = context.getPackageName();

    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28) {

        // Matches the process name against the package name, so only a process named exactly like
        // the package counts.
        if (TextUtils.equals(appProcess.processName, packageName)) {
          return true;
        }
      }
    }

    return false;
  }
}
