package com.zaltafen.pmx_client.utils.io;

public class EncryptionHelper {

    private static final String LOG_TAG = EncryptionHelper.class.getSimpleName();

    /**
     * Inverts every bit of each byte in place and returns the same array.
     */
    public static byte[] encryptByteArray(byte[] byteArray) {
        for (int i = 0, n = byteArray.length; i < n; i++) {
            // XOR with -1 flips all eight bits: 0x0F becomes 0xF0, and a second pass restores it.
            byteArray[i] ^=-1;
        }
        return byteArray;
    }
}
