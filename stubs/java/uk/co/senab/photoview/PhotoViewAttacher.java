/*
 * Stand-in for the listener interfaces of the PhotoView library (uk.co.senab.photoview, a fork of 1.2.4):
 * the fork is not served, so PhotoView here is a small working replacement and this class only holds
 * the two callbacks the app implements.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;

public final class PhotoViewAttacher {

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private PhotoViewAttacher() {
    }
}
