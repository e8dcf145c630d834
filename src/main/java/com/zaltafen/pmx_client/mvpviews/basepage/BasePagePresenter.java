/*
 * Drives the shared state of a reader page on attach: it sets up placeholders, checks on a
 * background task whether the page is on disk, and then picks which of the no-internet hint,
 * download button and progress view to show. Subclasses supply the disk check, placeholder setup,
 * hotzones and the actual download. Each method that touches the view after async work first
 * checks isViewAttached. Downloads start only for the page visible to the user and only with
 * storage write permission.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import android.graphics.Color;
import android.os.AsyncTask;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.mvpviews.base.MvpPmxBasePresenter;
import com.zaltafen.pmx_client.utils.NetworkHelper;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.Utils;

public abstract class BasePagePresenter<PageView extends BasePageView> extends MvpPmxBasePresenter<PageView> {

    /**
     * Order: placeholders first, then the async disk check whose result changes their visibility,
     * then the hint colour.
     */
    @Override
    public void attachView(PageView view) {
        super.attachView(view);
        initPlaceholderViews();
        initViewsDependingOnDownloadStateAsync();
        initHintTextColor();
    }

    protected abstract void initPlaceholderViews();

    /**
     * The disk check runs off the main thread; onPostExecute applies its result on the main
     * thread.
     */
    protected void initViewsDependingOnDownloadStateAsync() {
        Utils.executeBackgroundTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return hasPageResourceOnDisk();
            }

            @Override
            protected void onPostExecute(Boolean isPageResourceOnDisk) {
                handleVisibilityOfViewsDependingOnDownloadStateIfAllowed(isPageResourceOnDisk);
            }
        });
    }

    protected abstract boolean hasPageResourceOnDisk();

    /**
     * The view may have detached while the background check ran, so its result is dropped in that
     * case.
     */
    private void handleVisibilityOfViewsDependingOnDownloadStateIfAllowed(boolean isPageResourceOnDisk) {
        if (isViewAttached()) {
            handleVisibilityOfViewsDependingOnDownloadState(isPageResourceOnDisk);
        }
    }

    /**
     * Example: network up, not on Wi-Fi, "download only via Wi-Fi" set, page not on disk gives the
     * download button. The final else is reached only when the page is on disk, since the first
     * and third branches cover every not-on-disk case.
     */
    private void handleVisibilityOfViewsDependingOnDownloadState(boolean isPageResourceOnDisk) {
        BasePageView view = getView();
        boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable();
        if (!isNetworkAvailable && !isPageResourceOnDisk) {
            view.showNoInternetHint();
            view.hideDownloadProgressView();
        } else if (isNetworkAvailable && !NetworkHelper.isConnectedToWifi() && PreferencesHelper.isDownloadOnlyViaWifi() && !isPageResourceOnDisk) {
            view.showDownloadPageButtonLayout();
            view.hideDownloadProgressView();
        } else if (isNetworkAvailable && !isPageResourceOnDisk) {
            view.hideNoInternetHint();
            view.hideDownloadPageButtonLayout();
            view.showDownloadProgressView();
        } else {
            view.hideDownloadProgressView();
        }
    }

    /**
     * A black reader background gives white hint text; any other colour gives black.
     */
    private void initHintTextColor() {
        getView().setHintTextColor(PreferencesHelper.getReaderBackgroundColor() == Color.BLACK ? Color.WHITE : Color.BLACK);
    }

    protected void handleOpenedVideoViewsIfAllowed() {
        if (isViewAttached()) {
            getView().handleRemoveAllVideoViews();
        }
    }

    protected void handleClickDownloadPageButton(PageView view) {
        view.animateProgressViewIn();
        view.animateDownloadPageButtonLayoutOut();
    }

    protected abstract void downloadCurrentPageAsync();

    public abstract void addHotzonesContainer(PageView view);

    protected void addHotzonesContainerIfAllowed() {
        if (isViewAttached()) {
            PageView view = getView();
            if (!view.isHotzonesContainerAdded()) {
                addHotzonesContainer(view);
            }
        }
    }

    protected void downloadCurrentPageIfAllowed() {
        if (isViewAttached() && getView().isVisibleToUser()) {
            downloadCurrentPageIfPermissionGranted(getView());
        }
    }

    /**
     * Starts the download and swaps the download button for the progress view; without permission,
     * only a long toast is shown.
     */
    private void downloadCurrentPageIfPermissionGranted(PageView view) {
        if (view.isWriteExternalStoragePermissionGranted()) {
            downloadCurrentPageAsync();
            handleClickDownloadPageButton(getView());
        } else {
            getView().toastLong(R.string.toast_storage_permission_denied);
        }
    }
}
