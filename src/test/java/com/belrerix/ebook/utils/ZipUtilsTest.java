/*
 * Builds a zip that holds folder entries, a file under a listed folder, a file whose folders have
 * no entries, and an empty folder. It then checks that ZipUtils.unzip writes each file with its
 * content, which is the entry's own name, and creates the empty folder.
 */
package com.belrerix.ebook.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsFoldersAndNestedFiles() throws Exception {
        File zip = tmp.newFile("b.zip"), out = new File(tmp.getRoot(), "b");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"audio/", "audio/ch1.wav", "img/p/1.png", "empty/"}) {
                z.putNextEntry(new ZipEntry(name));
                // Folder entries, whose names end in "/", carry no data.
                if (!name.endsWith("/")) z.write(name.getBytes("UTF-8"));
            }
        }
        ZipUtils.unzip(zip.getPath(), out.getPath());
        assertEquals("audio/ch1.wav", new String(Files.readAllBytes(new File(out, "audio/ch1.wav").toPath()), "UTF-8"));
        assertEquals("img/p/1.png", new String(Files.readAllBytes(new File(out, "img/p/1.png").toPath()), "UTF-8"));
        assertTrue(new File(out, "empty").isDirectory());
    }
}
