/*
 * Extracts zip archives into a folder, touching only paths that end in ".zip"; an IOException is
 * logged, not thrown, so callers cannot tell whether extraction happened. Every entry's resolved
 * path is checked against the canonical destination before it is written. The archive stream is
 * closed in every case, while each entry's output file is closed as soon as it has been copied.
 */
package com.zaltafen.pmx_client.utils.io;

import android.util.Log;

import com.zaltafen.server.communication.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    private static final String LOG_TAG = ZipHelper.class.getSimpleName();

    /**
     * Unpacks the file into the destination folder when its path ends in ".zip".
     */
    public static void unzipIfPossible(String zipPath, String destination) {
        // The test is case-sensitive, so a path ending in ".ZIP" is left alone.
        if (zipPath.endsWith(".zip")) {
            tryUnzip(zipPath, destination);
        }
    }

    private static void tryUnzip(String zipPath, String destination) {
        try {
            unzip(zipPath, destination);
        } catch (IOException e) {
            Log.e(LOG_TAG, ":: tryUnzip ::", e);
        }
    }

    private static void unzip(String zipPath, String destination) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        try {
            // The trailing separator stops the prefix check from accepting a sibling, e.g.
            // destination "out" must not accept "out2/a".
            String destinationPath = new File(destination).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                // An entry such as "../x" resolves outside the destination and aborts the whole
                // extraction; entries already written stay on disk.
                if (!file.getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileHelper.createDirectory(file.getPath());
                } else {
                    // Parent folders are created for each file, since their directory entries may
                    // come later or be absent.
                    FileHelper.createDirectory(file.getParent());
                    writeEntry(zipInputStream, file);
                }
            }
        } finally {
            IOUtils.closeInputStream(zipInputStream);
        }
    }

    private static void writeEntry(ZipInputStream zipInputStream, File file) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // On a ZipInputStream, -1 marks the end of the current entry, so this loop copies
            // exactly one entry.
            while ((read = zipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            // Only the file is closed here; the zip stream stays open for the next entry.
            IOUtils.closeOutputStream(outputStream);
        }
    }
}
