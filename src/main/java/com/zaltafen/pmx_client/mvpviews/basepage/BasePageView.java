/*
 * Mosby view contract shared by page views: placeholders, no-internet and download UI, hotzone
 * containers, and state queries a presenter uses to decide what to show. Hotzone containers are
 * added either for one page id or for a left and right page pair, each with a page dimension.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.utils.Dimension;

public interface BasePageView extends MvpView {

    void setPlaceHolderImage(String... thumbnailPaths);

    void showNoInternetHint();

    void hideNoInternetHint();

    void showDownloadProgressView();

    void hideDownloadProgressView();

    void showDownloadPageButtonLayout();

    void hideDownloadPageButtonLayout();

    void animateProgressViewIn();

    void animateDownloadPageButtonLayoutOut();

    void setHintTextColor(int color);

    void handleRemoveAllVideoViews();

    void addSinglePageHotzonesContainer(long pageId, Dimension pageDimension);

    void addDoublePageHotzonesContainer(long leftPageId, long rightPageId, Dimension pageDimension);

    boolean isHotzonesContainerAdded();

    boolean isVisibleToUser();

    boolean isWriteExternalStoragePermissionGranted();

    void toastLong(int resId);

    void zoomOutReaderView();
}
