/*
 * Holds a single Otto Bus whose post always delivers on the main looper: posts made on the main
 * thread go straight through, and all others are queued to it with a Handler.
 */
package com.zaltafen.pmx_client.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus; events posted from background threads reach the subscribers on the main thread.
 */
public class EventBusProvider {

    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            // ThreadEnforcer.ANY lets register and post be called from any thread; the post
            // override itself moves delivery to the main thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From a background thread, delivery happens later, after post has already
                // returned to the caller.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
