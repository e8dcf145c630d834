/*
 * Extends the base page attach by starting the subclass's async reader-view setup after the shared
 * view state is set up, and only forwards the show request to an attached view.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;

public abstract class PDFBasePagePresenter<PDFPageView extends PDFBasePageView> extends BasePagePresenter<PDFPageView> {

    /**
     * super.attachView runs first, so placeholders and download state are set up before the reader
     * view build starts.
     */
    @Override
    public void attachView(PDFPageView view) {
        super.attachView(view);
        initPDFReaderViewAsync();
    }

    protected abstract void initPDFReaderViewAsync();

    protected void showPDFReaderViewIfAllowed() {
        if (isViewAttached()) {
            getView().showPDFReaderViewIfAllowed();
        }
    }
}
