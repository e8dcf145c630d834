/*
 * Shows a page through a PDFReaderView built from an adapter that the subclass supplies as an
 * Observable. addPDFReaderViewAsync waits 1000 ms, builds the adapter on a computation thread and
 * creates the reader view on the main thread with alpha 0 and zoom off. showPDFReaderViewIfAllowed
 * later fades it in, turns zoom on and hides the placeholders. onStop cancels a pending build and
 * onDestroy releases the adapter's resources.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.views.pdf.PDFReaderView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class PDFBasePageFragment extends BasePageFragment implements PDFBasePageView {

    private static final String LOG_TAG = PDFSinglePageFragment.class.getSimpleName();

    private PDFReaderView mPdfReaderView;
    private MuPDFBasePageAdapter mPDFPageAdapter;
    /**
     * Tracks the pending adapter build so onStop can cancel it.
     */
    private Subscription mSubscription;

    /**
     * Cancelling here stops onNext from adding a reader view to a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePageAdapterResources();
    }

    /**
     * Null when the build never completed, for example when it was cancelled or failed.
     */
    private void releasePageAdapterResources() {
        if (mPDFPageAdapter != null) {
            mPDFPageAdapter.releaseResources();
        }
    }

    protected abstract Observable<MuPDFBasePageAdapter> getPDFPageAdapterObservable(String... pagePaths) throws Exception;

    /**
     * The 1000 ms delay and the build run off the main thread; the subscriber's callbacks run on
     * the main thread, where views may be changed.
     */
    @Override
    public void addPDFReaderViewAsync(String... pagePaths) throws Exception {
        mSubscription = getPDFPageAdapterObservable(pagePaths)
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MuPDFBasePageAdapter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress view is hidden and no reader view is created, so
                        // isPDFReaderViewAdded stays false.
                        Log.e(LOG_TAG, ":: createMuPDFPageAdapterAsync :: " + e);
                        hideDownloadProgressView();
                    }

                    @Override
                    public void onNext(MuPDFBasePageAdapter muPDFPageAdapter) {
                        mPDFPageAdapter = muPDFPageAdapter;
                        createAndConfigPDFReaderView();
                    }
                });
    }

    /**
     * The view is added transparent and with zoom off; both stay that way until showPDFReaderView
     * completes its fade.
     */
    private void createAndConfigPDFReaderView() {
        mPdfReaderView = new PDFReaderView(mContext);
        mPdfReaderView.setAdapter(mPDFPageAdapter);
        mPdfReaderView.setDisplayedViewIndex(0);
        mPdfReaderView.setAlpha(0f);
        mPdfReaderView.setIsZoomEnabled(false);
        mPdfReaderView.setIsProgressIndicatorEnabled(Branding.getBoolean("pdf_progress_indicator_enabled"));
        mPdfReaderView.setMaxScale(Branding.getReaderMaxZoomScale());
        mLayout.removeView(mPdfReaderView);
        mLayout.addView(mPdfReaderView);
        hideDownloadProgressView();
    }

    /**
     * Does nothing until the adapter has arrived and the reader view exists.
     */
    @Override
    public void showPDFReaderViewIfAllowed() {
        if (mPdfReaderView != null) {
            showPDFReaderView();
        }
    }

    private void showPDFReaderView() {
        mPdfReaderView.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPdfReaderView.setIsZoomEnabled(true);
                hidePlaceholderViews();
            }
        });
    }

    /**
     * True once onNext has created the reader view, even before it has faded in.
     */
    @Override
    public boolean isPDFReaderViewAdded() {
        return mPdfReaderView != null;
    }

    @Override
    public void zoomOutReaderView() {
        zoomOutPdfReaderView();
    }

    private void zoomOutPdfReaderView() {
        if (mPdfReaderView != null) {
            mPdfReaderView.zoomOut();
        }
    }
}
