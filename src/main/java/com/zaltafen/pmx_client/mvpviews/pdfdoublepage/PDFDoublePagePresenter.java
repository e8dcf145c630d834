/*
 * Presents a two-page PDF spread for a left and a right Page. It asks the view to add a PDF reader
 * view from both page files, shows that view with its hotzones once a bitmap event names the left
 * file, and starts a download for each page. The @Subscribe handlers run between the bus
 * registration in attachView and the unregistration in detachView. Download events for either page
 * can retry adding the reader view, but only while none has been added yet.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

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

public class PDFDoublePagePresenter extends PDFBasePagePresenter<PDFDoublePageView>
{
    private Page mLeftPage;
    private Page mRightPage;

    public PDFDoublePagePresenter(Page leftPage, Page rightPage)
    {
        mLeftPage = leftPage;
        mRightPage = rightPage;
    }

    @Override
    public void attachView(PDFDoublePageView view)
    {
        super.attachView(view);
        tryRegisterEventBus();
    }

    @Override
    protected void initPlaceholderViews()
    {
        setPlaceHolderImageIfAllowed();
    }

    private void setPlaceHolderImageIfAllowed()
    {
        if (isViewAttached())
        {
            getView().setPlaceHolderImage(mLeftPage.getThumbnailPath(), mRightPage.getThumbnailPath());
        }
    }

    @Override
    protected boolean hasPageResourceOnDisk()
    {
        // The reader view can be built only when both PDF files exist, so both are required.
        return mLeftPage.hasResourceOnDisk() && mRightPage.hasResourceOnDisk();
    }

    @Override
    public void addHotzonesContainer(PDFDoublePageView view)
    {
        // Width is the left page's width doubled and height is the left page's height; for
        // example, 600x900 gives 1200x900.
        view.addDoublePageHotzonesContainer(mLeftPage.mId, mRightPage.mId, new Dimension(mLeftPage.mWidth * 2, mLeftPage.mHeight));
    }

    @Override
    protected void initPDFReaderViewAsync()
    {
        if (isViewAttached())
        {
            tryAddPDFReaderViewAsync();
        }
    }

    private void tryAddPDFReaderViewAsync()
    {
        try
        {
            // The left path is passed first, matching the fragment's expectation of index 0 for
            // left and index 1 for right.
            getView().addPDFReaderViewAsync(mLeftPage.getPageFilePath(), mRightPage.getPageFilePath());
        }
        catch (Exception e)
        {
            // A failure to add the reader view is ignored.
        }
    }

    @Override
    protected void downloadCurrentPageAsync()
    {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.handleDownloadSeparatePageAsync(mLeftPage);
        downloadManager.handleDownloadSeparatePageAsync(mRightPage);
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        super.detachView(retainInstance);
        tryUnregisterEventBus();
    }

    @Subscribe
    public void onPageSelected(PageSelectedEvent event)
    {
        // Selection here only handles video views. The reader view is driven by the bitmap and
        // download events instead.
        handleOpenedVideoViewsIfAllowed();
    }

    @Subscribe
    public void onPDFBitmapSet(PDFBitmapSetEvent event)
    {
        // The reader view is shown, and its hotzones are added, only for the bitmap event that
        // names this spread's left file.
        if (shouldShowPDFReaderView(event.mPDFFilePath))
        {
            showPDFReaderViewIfAllowed();
            addHotzonesContainerIfAllowed();
        }
    }

    private boolean shouldShowPDFReaderView(String pdfFilePath)
    {
        // TextUtils.equals treats two nulls as equal and otherwise compares the strings' contents.
        return TextUtils.equals(mLeftPage.getPageFilePath(), pdfFilePath);
    }

    @Subscribe
    public void onPageDownloaded(PageDownloadedEvent event)
    {
        if (shouldTryAddPDFReaderView(event))
        {
            tryAddPDFReaderViewAsync();
        }
    }

    private boolean shouldTryAddPDFReaderView(PageDownloadedEvent event)
    {
        // The isPDFReaderViewAdded check stops a second reader view when both pages finish
        // downloading. Either page id qualifies, and if the other file is not yet on disk, a
        // failure is swallowed in tryAddPDFReaderViewAsync.
        return isViewAttached() && !getView().isPDFReaderViewAdded() && ((event.getFileId() == mLeftPage.mId) || (event.getFileId() == mRightPage.mId));
    }

    @Subscribe
    public void onPageThumbnailDownloadFinished(PageThumbnailDownloadFinishedEvent event)
    {
        if (shouldTrySetPlaceholderImage(event))
        {
            setPlaceHolderImageIfAllowed();
        }
    }

    private boolean shouldTrySetPlaceholderImage(PageThumbnailDownloadFinishedEvent event)
    {
        // Both thumbnails must be on disk, so only the later of the two finished thumbnails sets
        // the placeholders.
        return isViewAttached() && ((event.getFileId() == mLeftPage.mId) || (event.getFileId() == mRightPage.mId))
                && mLeftPage.hasThumbnailOnDisk() && mRightPage.hasThumbnailOnDisk();
    }

    @Subscribe
    public void onDownloadCurrentPage(DownloadCurrentPageEvent event)
    {
        downloadCurrentPageIfAllowed();
    }

    @Subscribe
    public void onNetworkChanged(NetworkChangedEvent event)
    {
        initViewsDependingOnDownloadStateAsync();
    }

    @Subscribe
    public void onReaderViewZoomOut(ReaderViewZoomOutEvent event)
    {
        if (isViewAttached())
        {
            getView().zoomOutReaderView();
        }
    }
}
