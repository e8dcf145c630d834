/*
 * Mosby presenter base that lets subclasses register and unregister themselves with the shared
 * event bus; any exception from either call is logged under the concrete class's simple name and
 * swallowed, so a failure never reaches the caller.
 */
package com.zaltafen.pmx_client.mvpviews.base;

import android.util.Log;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.utils.EventBusProvider;

public abstract class MvpPmxBasePresenter<V extends MvpView> extends MvpBasePresenter<V> {

    protected void tryRegisterEventBus() {
        try {
            EventBusProvider.getInstance().register(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryRegisterEventBus ::", ex);
        }
    }

    protected void tryUnregisterEventBus() {
        try {
            EventBusProvider.getInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryUnregisterEventBus ::", ex);
        }
    }
}
