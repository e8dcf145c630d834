/*
 * Immutable event object carrying a file id, read through getFileId.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class PageDownloadedEvent {
    private final long mFileId;

    public PageDownloadedEvent(long fileId) {
        mFileId = fileId;
    }

    public long getFileId() {
        return mFileId;
    }
}
