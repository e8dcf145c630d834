/*
 * Adds no methods to PDFBasePageView; it only gives double-page views their own type.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageView;

public interface PDFDoublePageView extends PDFBasePageView {
}
