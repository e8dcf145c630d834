/*
 * Presents a two-page JPG spread by holding a left and a right Page and passing their thumbnail
 * paths, file paths and ids to the attached view. The base presenter's hooks are overridden so
 * that placeholders show both thumbnails, the on-disk check needs both resources, and downloads
 * are started for each page. Bus registration in attachView and unregistration in detachView
 * bracket the time when the @Subscribe handlers can run. Each handler filters by the two page ids
 * or the left page's index before it touches the view.
 */
package com.zaltafen.pmx_client.mvpviews.jgpdoublepage;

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

public class JPGDoublePagePresenter extends JPGBasePagePresenter<JPGDoublePageView>
{
    private Page mLeftPage;
    private Page mRightPage;

    public JPGDoublePagePresenter(Page leftPage, Page rightPage)
    {
        mLeftPage = leftPage;
        mRightPage = rightPage;
    }

    @Override
    public void attachView(JPGDoublePageView view)
    {
        // super.attachView runs first so that a bus event handled right after registration already
        // finds the view attached.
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
        // The spread counts as on disk only when both halves are, so one missing half keeps it in
        // the not-downloaded state.
        return mLeftPage.hasResourceOnDisk() && mRightPage.hasResourceOnDisk();
    }

    @Override
    public void addHotzonesContainer(JPGDoublePageView view)
    {
        // Width is twice the left page's width and height is the left page's height, so an
        // 800x1200 left page gives 1600x1200; the right page's size is never read.
        view.addDoublePageHotzonesContainer(mLeftPage.mId, mRightPage.mId, new Dimension(mLeftPage.mWidth * 2, mLeftPage.mHeight));
    }

    @Override
    protected void initPageImage()
    {
        if (isViewAttached())
        {
            getView().loadPageImageAsyncIfNeeded(mLeftPage.getPageFilePath(), mRightPage.getPageFilePath());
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
        initPageImageWithDelayIfNeeded(event);
        handleOpenedVideoViewsIfAllowed();
    }

    private void initPageImageWithDelayIfNeeded(PageSelectedEvent event)
    {
        // Only the left index matches, so for a spread of pages 4 and 5 an event carrying 4 starts
        // the delayed load and one carrying 5 does not.
        if (event.mPageIndex == mLeftPage.mIndex)
        {
            initPageImageWithDelay();
        }
    }

    @Subscribe
    public void onPageDownloaded(PageDownloadedEvent event)
    {
        if (shouldInitPageImage(event))
        {
            // A download of either page reloads at once, without the delay, even while the other
            // half may still be missing.
            initPageImage();
        }
    }

    private boolean shouldInitPageImage(PageDownloadedEvent event)
    {
        return isViewAttached() && (event.getFileId() == mLeftPage.mId || event.getFileId() == mRightPage.mId);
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
        // Both thumbnails must exist, so the first thumbnail to finish changes nothing and the
        // second sets both placeholders together.
        return isViewAttached() && (event.getFileId() == mLeftPage.mId || event.getFileId() == mRightPage.mId)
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
