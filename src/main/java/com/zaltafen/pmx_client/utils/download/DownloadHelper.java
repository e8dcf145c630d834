/*
 * Streams a URL to a file on disk. The data goes into a copy named with the "_dip" suffix, which
 * is renamed to the target name only after the whole body is written; the renamed file is then
 * unzipped if possible. On cancellation or any error the partial file is deleted and the exception
 * rethrown. The streams and connection are always released in the finally block. Another thread
 * can stop a running download by calling cancel().
 */
package com.zaltafen.pmx_client.utils.download;

import android.util.Log;

import com.zaltafen.pmx_client.exceptions.CancellationException;
import com.zaltafen.pmx_client.utils.io.FileHelper;
import com.zaltafen.pmx_client.utils.io.ZipHelper;
import com.zaltafen.server.communication.tools.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

  private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

  public static final String SUFFIX_DOWNLOAD_IN_PROGRESS = "_dip";
  /**
   * Volatile so a cancel() from another thread is seen by the read loop. Nothing resets it, so a
   * cancelled helper aborts every later download.
   */
  private volatile boolean mIsCancelled;

  public void downloadAndWriteFileOnDisk(String downloadUrl, String downloadFilePath)
    throws Exception {

    HttpURLConnection urlConnection = getConnectedHttpURLConnection(downloadUrl);

    downloadAndWriteFileOnDisk(downloadFilePath, urlConnection);
  }

  private HttpURLConnection getConnectedHttpURLConnection(String downloadUrl)
    throws IOException {

    URL fileUrl = new URL(downloadUrl);

    HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
    // 100,000 ms, i.e. 100 s, for connecting only; no read timeout is set.
    urlConnection.setConnectTimeout(100000);

    urlConnection.connect();

    return urlConnection;
  }

  private void downloadAndWriteFileOnDisk(String downloadFilePath, HttpURLConnection urlConnection)
    throws Exception {

    // The parent directory is the text before the last separator; a path without a separator makes
    // substring throw.
    String destination = downloadFilePath.substring(0, downloadFilePath.lastIndexOf(File.separator));

    FileHelper.createDirectory(destination);

    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      inputStream = urlConnection.getInputStream();

      // If the directory still does not exist, nothing is written and no rename happens.
      if (FileHelper.isExisting(destination)) {
        outputStream = new FileOutputStream(downloadFilePath + SUFFIX_DOWNLOAD_IN_PROGRESS);
        downloadAndWriteFileOnDisk(inputStream, outputStream);
        removeDipSuffixFromFileName(downloadFilePath);
      }
    } catch (CancellationException cce) {
      Log.w(LOG_TAG, ":: downloadAndWriteFileOnDisk ::" + cce.getMessage());
      FileHelper.deleteFile(downloadFilePath + SUFFIX_DOWNLOAD_IN_PROGRESS);
      throw cce;
    } catch (Exception e) {
      Log.e(LOG_TAG, ":: downloadAndWriteFileOnDisk ::", e);
      FileHelper.deleteFile(downloadFilePath + SUFFIX_DOWNLOAD_IN_PROGRESS);
      throw e;
    } finally {
      IOUtils.closeInputStream(inputStream);
      IOUtils.closeOutputStream(outputStream);
      urlConnection.disconnect();
    }
  }

  private void removeDipSuffixFromFileName(String downloadFilePath) {
    int index = downloadFilePath.lastIndexOf(File.separator);
    String fileName = downloadFilePath.substring(index + 1, downloadFilePath.length());

    FileHelper.renameFile(downloadFilePath + SUFFIX_DOWNLOAD_IN_PROGRESS, fileName);

    /* zipped file */
    String destination = downloadFilePath.replace(".zip", "");
    ZipHelper.unzipIfPossible(downloadFilePath, destination);
  }

  private void downloadAndWriteFileOnDisk(InputStream inputStream, OutputStream outputStream)
    throws IOException, CancellationException {

    int bufferSize = 1024;

    byte[] buffer = new byte[bufferSize];
    int read = 0;

    // Stops when read returns -1 at end of stream.
    while ((read = inputStream.read(buffer)) > 0) {

      // Checked after each read, so a cancel takes effect before the next chunk is written.
      if (mIsCancelled) {
        throw new CancellationException();
      }

      writeFileOnDisk(outputStream, buffer, read);
    }
  }

  public boolean isCancelled() {
    return mIsCancelled;
  }

  /**
   * Every chunk passes through this protected hook with its exact byte count.
   */
  protected void writeFileOnDisk(OutputStream outputStream,
                                 byte[] buffer,
                                 int byteCount) throws IOException {

    outputStream.write(buffer, 0, byteCount);
  }

  public void cancel() {
    mIsCancelled = true;
  }
}
