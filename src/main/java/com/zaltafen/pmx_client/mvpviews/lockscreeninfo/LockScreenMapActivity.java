/*
 * Activity whose content is a marker map built in code; onCreate asks the presenter to load
 * places, and addPlacesMarkers clears the map, then adds one marker per place at its coordinates,
 * titled by its name.
 */
package com.zaltafen.pmx_client.mvpviews.lockscreeninfo;

import android.os.Bundle;

import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBaseActivity;

import java.util.List;

import mapstub.MarkerMapView;

/**
 * Shows the stored places as markers on a map.
 */
public class LockScreenMapActivity extends MvpPmxBaseActivity<LockScreenMapView, LockScreenMapPresenter>
        implements LockScreenMapView {

    private MarkerMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView = new MarkerMapView(this);
        setContentView(mMapView);
        presenter.loadPlacesAsync();
    }

    @Override
    public LockScreenMapPresenter createPresenter() {
        return new LockScreenMapPresenter();
    }

    @Override
    public void addPlacesMarkers(List<Place> places) {
        // Clearing first makes repeated calls replace the markers instead of adding duplicates.
        mMapView.clear();

        for (Place place : places) {
            mMapView.addMarker(place.mLatitude, place.mLongitude, place.mName);
        }
    }
}
