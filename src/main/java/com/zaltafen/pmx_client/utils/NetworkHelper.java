/*
 * Answers connectivity questions from the system's active network. Both checks are false when
 * there is no active network, and the Wi-Fi check also needs that network's type to be Wi-Fi.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltafen.pmx_client.PMXApplication;

public class NetworkHelper {

  public static boolean isNetworkAvailable() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  public static boolean isConnectedToWifi() {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected()
      && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private static NetworkInfo getActiveNetworkInfo() {
    // Uses the application context, so callers need no Activity; getActiveNetworkInfo returns null
    // when no network is active, which both checks handle.
    ConnectivityManager connectivityManager = (ConnectivityManager) PMXApplication.getInstance()
      .getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivityManager.getActiveNetworkInfo();
  }
}
