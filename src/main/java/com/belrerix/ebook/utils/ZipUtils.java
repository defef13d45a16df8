/*
 * Unpacks a zip file from disk into a destination directory, streaming each entry through one 8 KB
 * buffer without loading whole entries into memory.
 */
package com.belrerix.ebook.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip, folders included, into destDir.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            // getNextEntry positions the stream at the start of the next entry, and read then
            // returns -1 at that entry's end rather than the file's end.
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved under destDir, so nested paths keep their folder
                // structure.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here because a zip need not list a directory entry before
                // the files inside it.
                file.getParentFile().mkdirs();
                // An existing file at the same path is overwritten.
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }
}
