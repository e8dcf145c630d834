/*
 * Callback for an asynchronous bitmap load: one method for the result, one for failure.
 */
package com.zaltafen.pmx_client.listener;

import android.graphics.Bitmap;

public interface BitmapTaskListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapLoadingFailed();
}
