/*
 * Two small RxJava helpers: a transformer that moves subscription work to the io scheduler and
 * results to the main thread, and a one-shot delayed action run on the main thread.
 */
package com.zaltafen.pmx_client.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxHelper {

    /**
     * Works in the background and delivers on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Meant for compose(); subscribeOn sets where the source runs, and observeOn sets
                // where downstream operators and the subscriber run.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static Subscription executeWithDelay(long delayInMillis, Action1<Void> action) {
        // timer emits once after the delay on the computation scheduler, and map turns that tick
        // into null so the action receives Void. observeOn then runs the action on the main
        // thread. Unsubscribing the returned Subscription before the delay ends cancels the
        // action.
        return Observable.timer(delayInMillis, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Void>() {
                    @Override
                    public Void call(Long tick) {
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }
}
