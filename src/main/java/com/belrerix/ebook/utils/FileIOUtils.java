/*
 * Copies the file in 8 KB chunks into one in-memory buffer and decodes it only at the end, so a
 * multi-byte UTF-8 character split across two chunks still decodes correctly.
 */
package com.belrerix.ebook.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIOUtils {

    /**
     * The file's text in UTF-8, null when it cannot be read.
     */
    public static String readFile2String(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
