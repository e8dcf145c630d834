/*
 * Immutable event object carrying a file id, read through getFileId, for a finished thumbnail
 * download.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class PageThumbnailDownloadFinishedEvent {
    private final long mFileId;

    public PageThumbnailDownloadFinishedEvent(long fileId) {
        mFileId = fileId;
    }

    public long getFileId() {
        return mFileId;
    }
}
