/*
 * Support-library fragment base that keeps the attached Context for toasts and lets subclasses
 * register with the shared event bus, logging instead of throwing when registration or
 * unregistration fails.
 */
package com.zaltafen.pmx_client.fragments.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zaltafen.pmx_client.utils.EventBusProvider;

public class BaseFragment extends Fragment {

    private static final String LOG_TAG = BaseFragment.class.getSimpleName();

    /**
     * Set in onAttach and null before it, so toastShort only works once the fragment is attached.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected void toastShort(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    protected void tryRegisterEventBus() {
        try {
            EventBusProvider.getInstance().register(this);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ":: tryRegisterEventBus ::", ex);
        }
    }

    protected void tryUnregisterEventBus() {
        try {
            EventBusProvider.getInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ":: tryUnregisterEventBus ::", ex);
        }
    }
}
