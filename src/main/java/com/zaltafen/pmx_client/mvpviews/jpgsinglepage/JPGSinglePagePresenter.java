/*
 * Presents one JPG page. It passes the page's thumbnail path, file path, id and size to the
 * attached view, and it starts the page's download. The @Subscribe handlers run between the bus
 * registration in attachView and the unregistration in detachView. Each one compares the event's
 * file id or page index with this page before it acts.
 */
package com.zaltafen.pmx_client.mvpviews.jpgsinglepage;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePagePresenter;
import com.zaltafen.pmx_client.utils.Dimension;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.ottoevents.DownloadCurrentPageEvent;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageDownloadedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageSelectedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageThumbnailDownloadFinishedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderViewZoomOutEvent;
import com.squareup.otto.Subscribe;

public class JPGSinglePagePresenter extends JPGBasePagePresenter<JPGSinglePageView>
{
    private Page mPage;

    public JPGSinglePagePresenter(Page page)
    {
        mPage = page;
    }

    @Override
    public void attachView(JPGSinglePageView view)
    {
        super.attachView(view);
        // Registering after super.attachView means handlers triggered by early events already see
        // an attached view.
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
            getView().setPlaceHolderImage(mPage.getThumbnailPath());
        }
    }

    @Override
    protected boolean hasPageResourceOnDisk()
    {
        return mPage.hasResourceOnDisk();
    }

    @Override
    public void addHotzonesContainer(JPGSinglePageView view)
    {
        // The hotzone container takes the page's own width and height unchanged.
        view.addSinglePageHotzonesContainer(mPage.mId, new Dimension(mPage.mWidth, mPage.mHeight));
    }

    @Override
    protected void initPageImage()
    {
        if (isViewAttached())
        {
            getView().loadPageImageAsyncIfNeeded(mPage.getPageFilePath());
        }
    }

    @Override
    protected void downloadCurrentPageAsync()
    {
        DownloadManager.getInstance().handleDownloadSeparatePageAsync(mPage);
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
        initPageImageWithDelayIfNeeded(event);
        handleOpenedVideoViewsIfAllowed();
    }

    private void initPageImageWithDelayIfNeeded(PageSelectedEvent event)
    {
        // The delayed image load runs only when the selected index equals this page's index. Other
        // selections still reach handleOpenedVideoViewsIfAllowed in onPageSelected.
        if (event.mPageIndex == mPage.mIndex)
        {
            initPageImageWithDelay();
        }
    }

    @Subscribe
    public void onPageDownloaded(PageDownloadedEvent event)
    {
        if (shouldInitPageImage(event))
        {
            // A finished download of this page goes through the same delayed load as selection.
            initPageImageWithDelay();
        }
    }

    private boolean shouldInitPageImage(PageDownloadedEvent event)
    {
        return isViewAttached() && (event.getFileId() == mPage.mId);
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
        // Only the file id is checked, since with a single page a finished thumbnail event for it
        // is enough to set the placeholder.
        return isViewAttached() && (event.getFileId() == mPage.mId);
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
