/*
 * Decodes bytes as they are read by passing each read chunk through
 * EncryptionHelper.encryptByteArray and writing the result back into the caller's buffer.
 */
package com.zaltafen.pmx_client.utils.io;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a file that rests encrypted on disk (see EncryptionHelper) and gives back its original bytes.
 */
public class DecryptionInputStream extends FilterInputStream {

    public DecryptionInputStream(InputStream inputStream) {
        super(inputStream);
    }

    public DecryptionInputStream(InputStream inputStream, int bufferSize) {
        // Buffering means small reads do not each reach the underlying stream.
        super(new BufferedInputStream(inputStream, bufferSize));
    }

    @Override
    public int read() throws IOException {
        int read = super.read();
        // Masking with 0xff returns a decoded byte 0xFF as 255 rather than -1, which would signal
        // end of stream.
        return read == -1 ? -1 : EncryptionHelper.encryptByteArray(new byte[]{(byte) read})[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = super.read(buffer, offset, length);
        // Nothing is converted on 0 or -1. Only the bytes from offset to offset+read are copied
        // back, so the transform must return at least read bytes.
        if (read > 0) {
            byte[] decrypted = EncryptionHelper.encryptByteArray(Arrays.copyOfRange(buffer, offset, offset + read));
            System.arraycopy(decrypted, 0, buffer, offset, read);
        }
        return read;
    }
}
