/*
 * Shows one page as a zoomable PhotoView that starts hidden and fully transparent, is filled by
 * BitmapLoader and then fades in over the placeholders. initViews must run first, because every
 * other method uses mPageImageView, which it creates and wires to tap, scale and matrix listeners.
 * Single taps are turned into page coordinates and posted on the event bus, and matrix changes of
 * the visible page are posted as TransformPageEvent, so other parts of the reader can follow taps
 * and zoom without touching the view.
 */
package com.zaltafen.pmx_client.mvpviews.basejpgpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltafen.pmx_client.listener.BitmapTaskListener;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageFragment;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.io.BitmapLoader;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderPageClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.TransformPageEvent;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class JPGBasePageFragment extends BasePageFragment implements JPGBasePageView, BitmapTaskListener {

    protected PhotoView mPageImageView;

    /**
     * Order matters: the view must exist and be in mLayout before the three listener setters run
     * on it.
     */
    @Override
    protected void initViews() {
        super.initViews();
        addPageImageViewToLayout();
        setOnDoubleTapListener();
        setOnScaleChangeListener();
        setOnMatrixChangeListener();
    }

    /**
     * Alpha 0 and GONE keep the page invisible until animatePageImageViewIn runs;
     * loadPageImageAsyncIfNeeded relies on alpha 0 to mean "not loaded yet".
     */
    private void addPageImageViewToLayout() {
        mPageImageView = new PhotoView(mContext);
        mPageImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPageImageView.setAlpha(0f);
        mPageImageView.setVisibility(View.GONE);
        mLayout.addView(mPageImageView);
    }

    /**
     * Each callback returns false, so the tap is not reported as consumed by this listener.
     */
    private void setOnDoubleTapListener() {
        mPageImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                handleSingleTap(event);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                handleDoubleTap(event);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * The image matrix translation and the current scale map the tap back to unscaled page
     * coordinates before it is posted.
     */
    private void handleSingleTap(MotionEvent event) {
        float scale = mPageImageView.getScale();
        float[] values = new float[9];
        mPageImageView.getImageMatrix().getValues(values);
        EventBusProvider.getInstance().post(new ReaderPageClickedEvent(
                getTransformedX(event.getX(), values[Matrix.MTRANS_X], scale),
                getTransformedY(event.getY(), values[Matrix.MTRANS_Y], scale)));
    }

    /**
     * A positive translation, where the image is narrower than the view and centred, is treated as
     * 0. Example: tap x 300, translation -200, scale 2 gives 300/2 - (-200/2) = 250; with
     * translation 50 and scale 1 it gives 300.
     */
    private int getTransformedX(float clickedX, float translatedX, float scale) {
        translatedX = translatedX > 0 ? 0 : translatedX;
        return (int) ((clickedX / scale) - (translatedX / scale));
    }

    private int getTransformedY(float clickedY, float translatedY, float scale) {
        translatedY = translatedY > 0 ? 0 : translatedY;
        return (int) ((clickedY / scale) - (translatedY / scale));
    }

    /**
     * Toggles zoom: any scale above 1 returns to 1, otherwise zooms to 2 around the tap point,
     * animated.
     */
    protected void handleDoubleTap(MotionEvent event) {
        mPageImageView.setScale(mPageImageView.getScale() > 1f ? 1f : 2f, event.getX(), event.getY(), true);
    }

    /**
     * Every scale change calls setHorizontalDragEnabled(true).
     */
    private void setOnScaleChangeListener() {
        mPageImageView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                mPageImageView.setHorizontalDragEnabled(true);
            }
        });
    }

    private void setOnMatrixChangeListener() {
        mPageImageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                invokeTransformPageIfNeeded(rect);
            }
        });
    }

    /**
     * Only the page visible to the user posts transform events, so off-screen pages do not
     * broadcast their matrix changes.
     */
    private void invokeTransformPageIfNeeded(RectF rect) {
        if (isVisibleToUser()) {
            EventBusProvider.getInstance().post(new TransformPageEvent(mPageImageView.getScale(), rect.left, rect.top));
        }
    }

    /**
     * Alpha stays 0 until a load succeeds and the fade starts, so repeat calls after a failed load
     * try again, while calls after a success do nothing.
     */
    @Override
    public void loadPageImageAsyncIfNeeded(String... paths) {
        if (mPageImageView.getAlpha() == 0f) {
            loadPageImageAsync(paths);
        }
    }

    /**
     * The view and this fragment are handed to the loader, which reports back through
     * onBitmapLoaded or onBitmapLoadingFailed.
     */
    private void loadPageImageAsync(String... paths) {
        BitmapLoader.loadDecryptedPageBitmap(mPageImageView, null, this, paths);
    }

    /**
     * The bitmap argument is not used here; the loader was given the view itself.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        animatePageImageViewIn();
    }

    @Override
    public void onBitmapLoadingFailed() {
        // Nothing to do here
    }

    /**
     * The view is made VISIBLE first, because a GONE view would not show the fade. Placeholders
     * are hidden only when the 200 ms fade ends, so there is no blank gap.
     */
    private void animatePageImageViewIn() {
        mPageImageView.setVisibility(View.VISIBLE);
        mPageImageView.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hidePlaceholderViews();
            }
        });
    }

    @Override
    public void zoomOutReaderView() {
        // May be called before initViews has created the view, hence the null check; the reset to
        // scale 1 is not animated.
        if (mPageImageView != null) {
            mPageImageView.setScale(1f, false);
        }
    }
}
