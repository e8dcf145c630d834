/*
 * Produces the decrypted contents of a file as a byte array. The constructor opens the file and
 * wraps it in a DecryptionInputStream, but nothing is read until toByteArray. That call drains the
 * stream into this buffer in 8192-byte chunks, closes it and returns the buffered bytes. A read
 * failure surfaces as IllegalStateException.
 */
package com.zaltafen.pmx_client.utils.io;

import android.util.Log;

import com.zaltafen.server.communication.tools.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DecryptedByteArrayOutputStream extends ByteArrayOutputStream {
    public static final int SIZE = 8192;

    private static final String LOG_TAG = DecryptedByteArrayOutputStream.class.getSimpleName();

    private final DecryptionInputStream mDecryptionInputStream;

    /**
     * A path that cannot be opened fails here with FileNotFoundException, before any reading.
     */
    public DecryptedByteArrayOutputStream(String filePath) throws FileNotFoundException {
        mDecryptionInputStream = new DecryptionInputStream(new FileInputStream(filePath), SIZE);
    }

    @Override
    public synchronized byte[] toByteArray() {
        // The buffer is filled first, because otherwise super.toByteArray would return an empty
        // array.
        tryWriteDataToBuffer();
        return super.toByteArray();
    }

    private void tryWriteDataToBuffer() {
        try {
            writeDataToBuffer();
        } catch (IOException e) {
            Log.e(LOG_TAG, ":: tryWriteDataToBuffer ::", e);
            throw new IllegalStateException(e);
        } finally {
            // The stream is closed in finally, so it is released on success and on failure alike.
            IOUtils.closeInputStream(mDecryptionInputStream);
        }
    }

    private void writeDataToBuffer() throws IOException {
        final byte[] data = new byte[SIZE];
        int count;
        // Only count bytes are written, because a read may return fewer than SIZE. For example, a
        // stream holding 10000 bytes could yield 8192 and then 1808 before -1 ends the loop.
        while ((count = mDecryptionInputStream.read(data, 0, data.length)) != -1) {
            write(data, 0, count);
        }
        flush();
    }
}
