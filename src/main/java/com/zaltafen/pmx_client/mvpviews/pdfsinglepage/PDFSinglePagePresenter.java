/*
 * Presents a single Page. It registers on the Otto event bus after the view attaches and
 * unregisters after it detaches. Between those calls it implements the base presenter's hooks for
 * the placeholder thumbnail, the disk check, adding the reader view and downloading. Event
 * handlers compare the event's file id or PDF path with mPage, so events for other pages are
 * ignored.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import android.text.TextUtils;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePagePresenter;
import com.zaltafen.pmx_client.utils.Dimension;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.ottoevents.DownloadCurrentPageEvent;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PDFBitmapSetEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageDownloadedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageSelectedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageThumbnailDownloadFinishedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderViewZoomOutEvent;
import com.squareup.otto.Subscribe;

public class PDFSinglePagePresenter extends PDFBasePagePresenter<PDFSinglePageView> {

    /**
     * Each hook and event filter reads its id, size, paths and disk state from this page.
     */
    private Page mPage;

    public PDFSinglePagePresenter(Page page) {
        mPage = page;
    }

    @Override
    public void attachView(PDFSinglePageView view) {
        // Registering only after super.attachView means handlers that check isViewAttached see the
        // attached view.
        super.attachView(view);
        tryRegisterEventBus();
    }

    /********************************
     * BASE PDF PAGE PRESENTER
     *******************************/

    @Override
    protected void initPlaceholderViews() {
        setPlaceHolderImageIfAllowed();
    }

    private void setPlaceHolderImageIfAllowed() {
        if (isViewAttached()) {
            getView().setPlaceHolderImage(mPage.getThumbnailPath());
        }
    }

    @Override
    protected boolean hasPageResourceOnDisk() {
        return mPage.hasResourceOnDisk();
    }

    @Override
    public void addHotzonesContainer(PDFSinglePageView view) {
        // Uses the view passed in, not getView(), and sizes the hotzones container from the page's
        // mWidth and mHeight.
        view.addSinglePageHotzonesContainer(mPage.mId, new Dimension(mPage.mWidth, mPage.mHeight));
    }

    @Override
    protected void initPDFReaderViewAsync() {
        if(isViewAttached()) {
            tryAddPDFReaderViewAsync();
        }
    }

    private void tryAddPDFReaderViewAsync() {
        // Called from initPDFReaderViewAsync and onPageDownloaded, and both check that a view is
        // attached first. Any exception while adding the reader view is dropped, so the page keeps
        // its placeholder.
        try {
            getView().addPDFReaderViewAsync(mPage.getPageFilePath());
        } catch (Exception e) {
            // failures while adding the reader view are ignored
        }
    }

    @Override
    protected void downloadCurrentPageAsync() {
        DownloadManager.getInstance().handleDownloadSeparatePageAsync(mPage);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregisters after the base detach, so no handler runs for this presenter after it is
        // detached.
        super.detachView(retainInstance);
        tryUnregisterEventBus();
    }

    /*****************************
     * EVENT BUS HANDLER
     ****************************/

    @Subscribe
    public void onPageSelected(PageSelectedEvent event) {
        handleOpenedVideoViewsIfAllowed();
    }

    @Subscribe
    public void onPDFBitmapSet(PDFBitmapSetEvent event) {
        // Every presenter gets this event. Only the one whose page file path equals the event
        // path, compared with the null-tolerant TextUtils.equals, shows its reader view and
        // hotzones.
        if(shouldShowPDFReaderView(event.mPDFFilePath)) {
            showPDFReaderViewIfAllowed();
            addHotzonesContainerIfAllowed();
        }
    }

    private boolean shouldShowPDFReaderView(String pdfFilePath) {
        return TextUtils.equals(mPage.getPageFilePath(), pdfFilePath);
    }

    @Subscribe
    public void onPageDownloaded(PageDownloadedEvent event) {
        if(shouldTryAddPDFReaderView(event)) {
            tryAddPDFReaderViewAsync();
        }
    }

    private boolean shouldTryAddPDFReaderView(PageDownloadedEvent event) {
        // The isPDFReaderViewAdded check stops a repeated download event for this page id from
        // adding a second reader view.
        return isViewAttached() && !getView().isPDFReaderViewAdded() && event.getFileId() == mPage.mId;
    }

    @Subscribe
    public void onPageThumbnailDownloadFinished(PageThumbnailDownloadFinishedEvent event) {
        if(shouldTrySetPlaceholderImage(event)) {
            setPlaceHolderImageIfAllowed();
        }
    }

    private boolean shouldTrySetPlaceholderImage(PageThumbnailDownloadFinishedEvent event) {
        return isViewAttached() && event.getFileId() == mPage.mId;
    }

    @Subscribe
    public void onDownloadCurrentPage(DownloadCurrentPageEvent event) {
        downloadCurrentPageIfAllowed();
    }

    @Subscribe
    public void onNetworkChanged(NetworkChangedEvent event) {
        // A network change re-runs the download-dependent setup, which may start or retry loading
        // this page.
        initViewsDependingOnDownloadStateAsync();
    }

    @Subscribe
    public void onReaderViewZoomOut(ReaderViewZoomOutEvent event) {
        if(isViewAttached()) {
            getView().zoomOutReaderView();
        }
    }
}
