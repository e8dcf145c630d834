/*
 * Extends the page view with adding a PDF reader view from paths, showing it, and checking it.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public interface PDFBasePageView extends BasePageView {

    void addPDFReaderViewAsync(String... pagePaths) throws Exception;

    void showPDFReaderViewIfAllowed();

    boolean isPDFReaderViewAdded();
}
