/*
 * Loads saved places from the database off the caller's path and hands them to the attached map
 * view as markers. The places query runs when loadPlacesAsync subscribes. Results and errors come
 * back through two callbacks, and a result is dropped if the view has gone. detachView cancels the
 * stored subscription.
 */
package com.zaltafen.pmx_client.mvpviews.lockscreeninfo;

import android.util.Log;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBasePresenter;
import com.zaltafen.pmx_client.utils.RxHelper;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func0;

public class LockScreenMapPresenter extends MvpPmxBasePresenter<LockScreenMapView>
{
    private static final String LOG_TAG = LockScreenMapPresenter.class.getSimpleName();

    private Subscription mSubscription;

    public void loadPlacesAsync()
    {
        // Only the latest subscription is kept in the field, so detachView cancels that one; the
        // error callback only logs.
        mSubscription = getPlacesObservable()
                .compose(RxHelper.<List<Place>>applySchedulers())
                .subscribe(new Action1<List<Place>>()
                {
                    @Override
                    public void call(List<Place> places)
                    {
                        addPlaceMarkersIfAllowed(places);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        Log.e(LOG_TAG, ":: loadPlacesAsync :: ", throwable);
                    }
                });
    }

    private Observable<List<Place>> getPlacesObservable()
    {
        return Observable.defer(new Func0<Observable<List<Place>>>()
        {
            @Override
            public Observable<List<Place>> call()
            {
                // Inside defer, the database read runs when the Observable is subscribed, under
                // RxHelper's schedulers, and not when it is built.
                return Observable.just(DatabaseHelper.getPlaces());
            }
        });
    }

    private void addPlaceMarkersIfAllowed(List<Place> places)
    {
        if (isViewAttached())
        {
            getView().addPlacesMarkers(places);
        }
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        super.detachView(retainInstance);

        // Unsubscribing stops any pending result from reaching the view after detach. The null
        // check covers a detach before loadPlacesAsync was ever called.
        if (mSubscription != null && !mSubscription.isUnsubscribed())
        {
            mSubscription.unsubscribe();
        }
    }
}
