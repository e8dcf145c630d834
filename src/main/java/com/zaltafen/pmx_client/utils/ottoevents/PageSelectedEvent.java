/*
 * Immutable event object carrying one page index.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class PageSelectedEvent {
    public final int mPageIndex;

    public PageSelectedEvent(int pageIndex) {
        mPageIndex = pageIndex;
    }
}
