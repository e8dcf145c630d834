/*
 * Thin wrappers over java.io.File that report success as a boolean instead of throwing.
 */
package com.zaltafen.pmx_client.utils.io;

import java.io.File;

public class FileHelper {

    public static boolean createDirectory(String path) {
        // mkdirs also creates missing parents, and it returns false when the directory already
        // exists.
        return new File(path).mkdirs();
    }

    public static boolean isExisting(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean renameFile(String oldPath, String newName) {
        File file = new File(oldPath);
        // The file stays in its parent directory; newName is a bare name, not a path.
        return file.renameTo(new File(file.getParentFile(), newName));
    }
}
