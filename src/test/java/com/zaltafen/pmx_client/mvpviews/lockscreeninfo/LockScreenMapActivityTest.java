/*
 * Checks that LockScreenMapActivity puts one marker on its MarkerMapView for each Place stored in
 * the database, and that its base activity opens and closes a Flurry session, asks for portrait
 * orientation and shows and dismisses a progress dialog.
 */
package com.zaltafen.pmx_client.mvpviews.lockscreeninfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import mapstub.MarkerMapView;

@RunWith(RobolectricTestRunner.class)
public class LockScreenMapActivityTest {

    @Test
    public void mapShowsOneMarkerPerStoredPlace() throws Exception {
        // Before any places are stored the map is expected to stay empty.
        assertTrue(openMapAndWaitForMarkers(0).isEmpty());

        DatabaseHelper.createOrUpdateAll(Place.class, Arrays.asList(place(1, "Kiosk", 52.5, 13.4), place(2, "Cafe", 48.1, 11.6)));
        List<MarkerMapView.Marker> markers = openMapAndWaitForMarkers(2);
        assertEquals(2, markers.size());
        // Marker order is not relied on, so the Kiosk marker is picked by its title.
        MarkerMapView.Marker kiosk = markers.get(markers.get(0).mTitle.equals("Kiosk") ? 0 : 1);
        assertEquals("Kiosk", kiosk.mTitle);
        assertEquals(52.5, kiosk.mLatitude, 0);
        assertEquals(13.4, kiosk.mLongitude, 0);
    }

    /** Waits up to 5 s for the markers (0.5 s when none are expected). */
    private static List<MarkerMapView.Marker> openMapAndWaitForMarkers(int count) throws Exception {
        LockScreenMapActivity activity = Robolectric.buildActivity(LockScreenMapActivity.class).setup().get();
        MarkerMapView map = (MarkerMapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Math.max makes a count of 0 still wait for one marker, so the full 25 rounds run unless
        // an unexpected marker appears.
        for (int i = 0; i < (count == 0 ? 25 : 250) && map.getMarkers().size() < Math.max(count, 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map.getMarkers();
    }

    private static Place place(long id, String name, double latitude, double longitude) {
        Place place = new Place();
        place.mId = id;
        place.mName = name;
        place.mLatitude = latitude;
        place.mLongitude = longitude;
        return place;
    }

    @Test
    public void baseActivityRunsSessionOrientationAndProgressDialog() {
        // The session count is read first so the test checks only the change its own activity
        // causes.
        int sessions = FlurryAgent.getOpenSessionCount();
        ActivityController<LockScreenMapActivity> controller = Robolectric.buildActivity(LockScreenMapActivity.class).setup();
        LockScreenMapActivity activity = controller.get();
        assertEquals(sessions + 1, FlurryAgent.getOpenSessionCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.showProgressDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.dismissProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pausing and stopping is expected to close the session opened during setup.
        controller.pause().stop();
        assertEquals(sessions, FlurryAgent.getOpenSessionCount());
    }
}
