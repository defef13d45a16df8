/*
 * Whitespace-only strings count as blank too; any other path is wrapped as given, without checking
 * that the file exists.
 */
package com.belrerix.ebook.utils;

import java.io.File;

public class FileUtils {

    /**
     * The File for a path, null for a blank path.
     */
    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }
}
