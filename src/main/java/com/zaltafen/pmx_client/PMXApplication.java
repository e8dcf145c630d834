/*
 * Sets up the app's shared helpers once per process and keeps a static reference to the
 * application object. onCreate stores the instance first. It then sets up preferences, the
 * database and the server helper, and sets the server base URL. Last, it registers a receiver that
 * turns each connectivity broadcast into a NetworkChangedEvent on the event bus.
 */
package com.zaltafen.pmx_client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;
import com.zaltafen.server.communication.ServerUrlHolder;

public class PMXApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static PMXApplication mInstance;

    public static PMXApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PreferencesHelper.init(this);
        DatabaseHelper.init(this);
        ServerHelper.instantiate(this);
        ServerUrlHolder.setBaseServerUrl(Branding.getServerBaseUrl());
        registerNetworkChangedReceiver();
    }

    private void registerNetworkChangedReceiver() {
        // The anonymous receiver is kept in no field, so it stays registered for the life of the
        // process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBusProvider.getInstance().post(new NetworkChangedEvent());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
