package com.lorriro.utils;

import java.io.File;

public class LocalFile {
    /**
     * Makes the folder and any missing parents. Returns true when the folder exists afterwards.
     */
    public static boolean CreateDirectory(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Returns true when the file was deleted.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
