/*
 * A process-wide instance whose CDN base URL and PDF/JPG choice must be set before a download
 * starts, since every URL is that base plus a file name. Each request runs on a background task
 * and fetches the thumbnail first and then the page file, skipping any file already on disk. An
 * event is posted only for a file that was written without an exception; failures are logged and
 * swallowed, so a missing event is the only sign of them.
 */
package com.zaltafen.pmx_client.utils.download;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.io.EncryptionHelper;
import com.zaltafen.pmx_client.utils.ottoevents.PageDownloadedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageThumbnailDownloadFinishedEvent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the files of pages from the CDN: the page file (PDF or JPG) is stored encrypted,
 * the thumbnail plainly. Listeners learn about it through the event bus.
 */
public class DownloadManager {

    private static final String LOG_TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager sInstance;

    private String mCdnUrl;
    private boolean mShouldDownloadPdf;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void setCdnUrl(String cdnUrl) {
        mCdnUrl = cdnUrl;
    }

    public void setShouldDownloadPdf(boolean shouldDownloadPdf) {
        mShouldDownloadPdf = shouldDownloadPdf;
    }

    public void handleDownloadSeparatePageAsync(final Page page) {
        Utils.executeBackgroundTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                handleDownloadSeparatePage(page);
                return null;
            }
        });
    }

    private void handleDownloadSeparatePage(Page page) {
        // The && short-circuits, so a thumbnail already on disk is not fetched, and the event
        // follows only a successful download.
        if (!page.hasThumbnailOnDisk() && tryDownload(new DownloadHelper(), page.getThumbnailUrl(), page.getThumbnailPath())) {
            EventBusProvider.getInstance().post(new PageThumbnailDownloadFinishedEvent(page.mId));
        }
        // Unlike the thumbnail, the page file goes through the encrypting helper.
        if (!page.hasResourceOnDisk() && tryDownload(createEncryptingDownloadHelper(), getPageFileName(page), page.getPageFilePath())) {
            EventBusProvider.getInstance().post(new PageDownloadedEvent(page.mId));
        }
    }

    private String getPageFileName(Page page) {
        // The flag is read at download time, so a change affects only later downloads; with true,
        // "page_1.pdf" is fetched instead of "page_1.jpg".
        return mShouldDownloadPdf ? page.mPdfFileName : page.mJpgFileName;
    }

    private boolean tryDownload(DownloadHelper downloadHelper, String fileName, String filePath) {
        try {
            // No separator is added, so the base URL must end with one.
            downloadHelper.downloadAndWriteFileOnDisk(mCdnUrl + fileName, filePath);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, ":: tryDownload ::", e);
            return false;
        }
    }

    private DownloadHelper createEncryptingDownloadHelper() {
        return new DownloadHelper() {
            @Override
            protected void writeFileOnDisk(OutputStream outputStream, byte[] buffer, int byteCount) throws IOException {
                // Each chunk is encrypted before writing, and the chunk's original byteCount is
                // passed on with the encrypted array.
                super.writeFileOnDisk(outputStream, EncryptionHelper.encryptByteArray(buffer), byteCount);
            }
        };
    }
}
