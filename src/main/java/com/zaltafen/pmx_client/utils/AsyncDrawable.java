package com.zaltafen.pmx_client.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The drawable an image view shows while its task loads the real bitmap; it knows that task (weakly).
 */
public class AsyncDrawable<T> extends BitmapDrawable {

    private final WeakReference<T> mTaskReference;

    public AsyncDrawable(Resources resources, Bitmap bitmap, T task) {
        super(resources, bitmap);
        mTaskReference = new WeakReference<>(task);
    }

    public T getTask() {
        return mTaskReference.get();
    }
}
