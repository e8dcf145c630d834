/*
 * Adds no methods to PDFBasePageView; it only gives single-page views their own type.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageView;

public interface PDFSinglePageView extends PDFBasePageView {
}
