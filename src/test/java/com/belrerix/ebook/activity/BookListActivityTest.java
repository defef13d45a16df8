package com.belrerix.ebook.activity;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.Server;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.DownLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
    /**
     * Set by start(); open() uses it.
     */
    RecyclerView list;

    void open(int row) {
        // The row must be laid out, which the idle in start() ensures.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Removes plain files one level deep, then dir itself. When dir is a file, listFiles returns
     * null and only dir.delete() runs, so this also removes a plain file.
     */
    static void delete(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        dir.delete();
    }

    /** Opens the list, with storage granted, once its three books have arrived. */
    BookListActivity start() {
        Server.API.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        BookListActivity a = Robolectric.buildActivity(BookListActivity.class).setup().get();
        list = a.findViewById(R.id.rlv_list);
        // The list is ready at three books. Idling then lays out the rows so view holders exist.
        Server.until(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void downloadsOnceAndOpensBooks() {
        // Signed out, so the book starts unbought and only the RESULT_OK below marks it bought.
        CacheData.logout();
        File dir = new File(DownLoadUtils.SAVE_PATH, "book1");
        // With no folder and no zip, opening must download.
        delete(dir);
        new File(DownLoadUtils.SAVE_PATH, "book1.zip").delete();
        ShadowActivity sa = shadowOf(start());
        assertEquals("英语三年级上册", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_book_name)).getText().toString());

        open(0);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView percent = d.findViewById(R.id.tv_percent);
        assertTrue(d.isShowing());
        // The dialog starts at 0% and reads 100% by the time the reader is started, already
        // closed.
        assertEquals("0%", percent.getText().toString());
        Server.until(() -> sa.peekNextStartedActivityForResult() != null);
        assertEquals("100%", percent.getText().toString());
        assertFalse(d.isShowing());
        IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(PageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader receives the unzipped folder's path and the book bean.
        assertEquals(dir.getAbsolutePath(), started.intent.getStringExtra("path"));
        assertEquals("book1", ((BookListBean) started.intent.getSerializableExtra("bean")).getDir_name());
        assertTrue(new File(dir, "data.json").exists());

        // the unzipped folder opens at once; a RESULT_OK from the reader marks the book bought
        open(0);
        started = sa.getNextStartedActivityForResult();
        assertFalse(d.isShowing());
        sa.receiveResult(started.intent, RESULT_OK, null);
        // a kept zip with an empty folder is unzipped, not downloaded
        delete(dir);
        dir.mkdirs();
        open(0);
        started = sa.getNextStartedActivityForResult();
        // had_buy is 1 because of the RESULT_OK delivered above.
        assertEquals(1, ((BookListBean) started.intent.getSerializableExtra("bean")).getHad_buy());
        assertTrue(new File(dir, "data.json").exists());

        open(2);
        // The third row has no book data, so only a toast appears and no reader starts.
        assertEquals("教材信息不存在", ShadowToast.getTextOfLatestToast());
        assertNull(sa.getNextStartedActivityForResult());
    }

    @Test
    public void failedDownloadOrUnzipClosesDialog() throws IOException {
        File zip = new File(DownLoadUtils.SAVE_PATH, "book2.zip"), dir = new File(DownLoadUtils.SAVE_PATH, "book2");
        delete(dir);
        delete(zip);
        BookListActivity a = start();
        try {
            // the download can't be saved where a folder takes the zip's name
            zip.mkdirs();
            open(1);
            Dialog d = ShadowDialog.getLatestDialog();
            Server.until(() -> !d.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
            // the zip can't be unzipped where a file takes the folder's name
            zip.delete();
            // A plain file at the folder's path makes the unzip fail.
            new FileOutputStream(dir).close();
            open(1);
            Dialog d2 = ShadowDialog.getLatestDialog();
            Server.until(() -> !d2.isShowing());
            assertEquals("教材解压失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        } finally {
            delete(dir);
            delete(zip);
        }
    }
}
