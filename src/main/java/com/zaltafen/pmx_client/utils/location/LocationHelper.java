/*
 * Lazily created singleton that asks the system LocationManager for a cached fix, without
 * requesting a new one. A provider that throws SecurityException, as when location permission is
 * missing, is logged and treated as having no fix. If neither provider has a fix, the caller gets
 * LocationNotFoundException.
 */
package com.zaltafen.pmx_client.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.LocationNotFoundException;

/**
 * The last location the system knows (GPS first, then network).
 */
public class LocationHelper {

  private static final String LOG_TAG = LocationHelper.class.getSimpleName();

  private static LocationHelper mInstance;

  public static LocationHelper getInstance() {
    // Created on the first call; later calls return the same instance.
    if (mInstance == null) {
      mInstance = new LocationHelper();
    }
    return mInstance;
  }

  public Location getLastLocation() throws LocationNotFoundException {
    LocationManager locationManager = (LocationManager) PMXApplication.getInstance()
      .getSystemService(Context.LOCATION_SERVICE);

    Location location = tryGetLastKnownLocation(locationManager, LocationManager.GPS_PROVIDER);
    // The network provider is asked only when GPS gives nothing, so a GPS fix wins even if it is
    // older than the network one.
    if (location == null) {
      location = tryGetLastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
    }
    if (location == null) {
      throw new LocationNotFoundException();
    }
    return location;
  }

  private Location tryGetLastKnownLocation(LocationManager locationManager, String provider) {
    try {
      return locationManager.getLastKnownLocation(provider);
    } catch (SecurityException e) {
      Log.e(LOG_TAG, ":: tryGetLastKnownLocation :: " + provider, e);
      return null;
    }
  }
}
