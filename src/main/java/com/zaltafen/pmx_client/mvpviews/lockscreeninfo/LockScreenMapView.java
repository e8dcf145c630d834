/*
 * View contract that LockScreenMapPresenter calls with the loaded places, to show them as map
 * markers.
 */
package com.zaltafen.pmx_client.mvpviews.lockscreeninfo;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.models.profile.Place;

import java.util.List;

public interface LockScreenMapView extends MvpView
{
    void addPlacesMarkers(List<Place> places);
}
