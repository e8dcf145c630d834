// Stand-in for the map host of the lock-screen map (see the class comment).
package mapstub;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map host of the lock-screen map (a Google map in the app): a plain view that
 * keeps the markers it is given.
 */
public class MarkerMapView extends View {

    private final List<Marker> mMarkers = new ArrayList<>();

    public MarkerMapView(Context context) {
        super(context);
    }

    public void addMarker(double latitude, double longitude, String title) {
        mMarkers.add(new Marker(latitude, longitude, title));
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void clear() {
        mMarkers.clear();
    }

    public static class Marker {
        public final double mLatitude;
        public final double mLongitude;
        public final String mTitle;

        Marker(double latitude, double longitude, String title) {
            mLatitude = latitude;
            mLongitude = longitude;
            mTitle = title;
        }
    }
}
