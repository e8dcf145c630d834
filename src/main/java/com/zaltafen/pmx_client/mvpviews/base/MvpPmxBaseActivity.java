/*
 * Base for Mosby MVP activities. It applies the app's screen orientation on create and opens a
 * Flurry session in onStart that it closes in onStop. It shows progress dialogs through
 * ProgressDialogHelper. Its event-bus helpers log failures instead of throwing, and subclasses
 * call them in matching register and unregister pairs.
 */
package com.zaltafen.pmx_client.mvpviews.base;

import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.interfaces.ProgressDialogInterface;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ProgressDialogHelper;
import com.zaltafen.pmx_client.utils.UiUtils;

public abstract class MvpPmxBaseActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpActivity<V, P>
        implements ProgressDialogInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyAppScreenOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity counts as one
        // session.
        FlurryAgent.onStartSession(this, Branding.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void showProgressDialog() {
        ProgressDialogHelper.show(this, false);
    }

    @Override
    public void dismissProgressDialog() {
        ProgressDialogHelper.dismiss();
    }

    /**
     * Any exception from registration is logged under the concrete subclass's name and swallowed,
     * so lifecycle callbacks can call this without their own try block.
     */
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
