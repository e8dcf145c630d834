/*
 * Keeps a single page view at child index 0, under the progress bar that the constructor added
 * first, and setDisplayedViewIndex swaps it for the adapter's view. Touches go to a scale detector
 * and a double-tap detector only while zoom is on. Both detectors end in setScale, which clamps
 * between MIN_SCALE and mMaxScale and scales the page around a pivot fixed when a gesture starts
 * unzoomed. The adapter's data-set observer re-checks the progress bar whenever the adapter
 * reports a change.
 */
package com.zaltafen.pmx_client.views.pdf;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;

/**
 * Shows the adapter's view for the displayed index; pinch and double tap scale it (up to the max scale)
 * while zoom is enabled; an optional progress indicator shows until the adapter has rendered its page.
 */
public class PDFReaderView extends FrameLayout {

    private static final float MIN_SCALE = 1f;

    private final ProgressBar mProgressBar;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;
    private MuPDFBasePageAdapter mAdapter;
    private View mPageView;
    private boolean mIsZoomEnabled;
    private boolean mIsProgressIndicatorEnabled;
    /**
     * Starts at MIN_SCALE, so until setMaxScale is called gestures cannot enlarge the page.
     */
    private float mMaxScale = MIN_SCALE;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateProgressIndicator();
        }
    };

    public PDFReaderView(Context context) {
        super(context);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the gesture's step factor, so 1.5 times 1.2
                // gives 1.8 before clamping; mPageView is non-null here because onTouchEvent
                // returns early without it.
                setScale(mPageView.getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 goes back to 1, and an unzoomed page jumps straight to
                // the max scale around the tap point.
                setScale(mPageView.getScaleX() > MIN_SCALE ? MIN_SCALE : mMaxScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setAdapter(MuPDFBasePageAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered first, so it no longer updates this view's progress
            // bar.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // The adapter must not be null; a null one throws here.
        mAdapter.registerDataSetObserver(mDataSetObserver);
    }

    public void setDisplayedViewIndex(int index) {
        removeView(mPageView);
        // setAdapter must have run first; a null convertView means the adapter builds a fresh view
        // each time.
        mPageView = mAdapter.getView(index, null, this);
        // Index 0 keeps the page beneath the progress bar, so the bar stays visible on top.
        addView(mPageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateProgressIndicator();
    }

    public void setIsZoomEnabled(boolean isZoomEnabled) {
        mIsZoomEnabled = isZoomEnabled;
    }

    public void setIsProgressIndicatorEnabled(boolean isProgressIndicatorEnabled) {
        mIsProgressIndicatorEnabled = isProgressIndicatorEnabled;
        updateProgressIndicator();
    }

    private void updateProgressIndicator() {
        // Without an adapter nothing counts as rendering, so the bar stays hidden.
        boolean isRendering = mAdapter != null && !mAdapter.isPageRendered();
        mProgressBar.setVisibility(mIsProgressIndicatorEnabled && isRendering ? VISIBLE : GONE);
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void zoomOut() {
        if (mPageView != null) {
            // Animates the scale directly instead of going through setScale, so the pivot stays
            // where the last gesture put it.
            mPageView.animate().scaleX(MIN_SCALE).scaleY(MIN_SCALE);
        }
    }

    private void setScale(float scale, float focusX, float focusY) {
        // The pivot moves only when a gesture starts unzoomed; moving it while zoomed would shift
        // the enlarged content under the finger.
        if (mPageView.getScaleX() == MIN_SCALE) {
            mPageView.setPivotX(focusX);
            mPageView.setPivotY(focusY);
        }
        // With a max of 3, a scale of 3.6 becomes 3 and a scale of 0.8 becomes 1.
        float clampedScale = Math.max(MIN_SCALE, Math.min(scale, mMaxScale));
        mPageView.setScaleX(clampedScale);
        mPageView.setScaleY(clampedScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsZoomEnabled || mPageView == null) {
            // With zoom off or no page shown, the default FrameLayout handling applies.
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so both detectors also receive the MOVE and UP
        // events that follow.
        return true;
    }
}
