/*
 * Singleton that streams a file from the API into SAVE_PATH. downloadFile calls onStart on the
 * calling thread, then subscribes on an io scheduler. The file is named after the URL's last path
 * segment, progress comes as whole percentages, onFinish gets the saved path and errors reach
 * onFailure with a prefixed message.
 */
package com.belrerix.ebook.utils;

import android.net.Uri;

import com.belrerix.ebook.BaseApplication;
import com.belrerix.ebook.network.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;

/**
 * Downloads books into SAVE_PATH. Callbacks run on an io thread.
 */
public class DownLoadUtils {
    // The app's folder on external storage where books are kept.
    public static final String SAVE_PATH = new File(BaseApplication.appContext.getExternalFilesDir(null), "books").getAbsolutePath();

    private static DownLoadUtils instance;

    public static DownLoadUtils getInstance() {
        if (instance == null) {
            instance = new DownLoadUtils();
        }
        return instance;
    }

    public void downloadFile(String url, DownloadListener listener) {
        listener.onStart();
        Api.getDefaultService().downloadFile(url)
                .subscribeOn(Schedulers.io())
                .subscribe(body -> {
                    File dir = new File(SAVE_PATH);
                    dir.mkdirs();
                    // A later download with the same last segment overwrites the earlier file.
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    // OkHttp gives -1 when the length is unknown, which the total > 0 check turns
                    // into no progress calls.
                    long total = body.contentLength();
                    long sum = 0;
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // Reported only when the percentage changes.
                            if (total > 0 && (int) (sum * 100 / total) != percent) {
                                // With total 1,000,000 and 8192-byte reads, sum 8192 gives 0 and
                                // 16384 gives 1; starting percent at -1 makes 0 the first report,
                                // and sum * 100 uses long arithmetic.
                                percent = (int) (sum * 100 / total);
                                listener.onProgress(percent);
                            }
                        }
                    }
                    // Called only after both streams have closed, so the file is complete when the
                    // listener sees it.
                    listener.onFinish(file.getAbsolutePath());
                }, e -> listener.onFailure("下载失败：" + e.getMessage()));
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(int percent);

        void onFinish(String path);

        void onFailure(String msg);
    }
}
