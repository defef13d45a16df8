/*
 * Drives PageActivity under Robolectric with a book fetched from the test API, and checks
 * tap-to-read, repeat ranges, continuous reading, purchase prompts and kept settings. open()
 * downloads and unzips a listed book, registers its two chapter audio files with
 * ShadowMediaPlayer, starts the activity on the unzipped folder and keeps the pager. tap, catalog,
 * answer and idle then act on that activity and step the paused main looper. The Player shadow
 * writes the latest MediaPlayer, the position where playback last started and the speed last set
 * into static fields, which assertReading reads. Every test starts signed out, so only what the
 * test itself sets up decides the balance and purchases.
 */
package com.belrerix.ebook.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.Server;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.DownLoadUtils;
import com.belrerix.ebook.utils.ZipUtils;
import com.belrerix.ebook.wiget.PointImageView;
import com.belrerix.ebook.wiget.ScrollableViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageActivityTest.Player.class)
public class PageActivityTest {
    /**
     * MediaPlayer's playback params are native: keep the speed the reader sets. Keep also where play
     * started, which a page image's frames, drawn whenever its load ends, can't move.
     */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Filled by the create listener registered in setUp, so it names the player created most
         * recently.
         */
        static MediaPlayer last;
        static float speed;
        /**
         * Position in ms at the last start(). assertReading compares it with a sentence's offset,
         * such as 1500 for the sentence tapped at y 200 on the first page.
         */
        static int from;

        @Implementation
        protected void start() {
            // Read before super.start(), so the value is the position the activity seeked to and
            // not one that start moves on.
            from = getCurrentPosition();
            super.start();
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // A new object on each call, so the speed the activity sets on it reaches this shadow
            // only through setPlaybackParams.
            return new PlaybackParams();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // keepsSettings expects 0.5 here after the speed bar is set to 10.
            speed = p.getSpeed();
        }
    }

    /**
     * Kept so that keepsSettings can pause the first reader before it opens a second one.
     */
    ActivityController<PageActivity> controller;
    PageActivity a;
    ScrollableViewPager vp;

    @Before
    public void setUp() {
        CacheData.logout();
        // Every MediaPlayer the activity creates is recorded as Player.last.
        ShadowMediaPlayer.setCreateListener((p, s) -> Player.last = p);
    }

    /**
     * The entry at index must exist on the first page of ten books. Its zip unpacks to a folder
     * named after dir_name, and that folder becomes the activity's path extra.
     */
    void open(int index) throws Exception {
        Server.API.url();
        // Asks for the first page of ten books, sorted by download count in descending order, so
        // index 0 is the most downloaded book.
        BookListBean b = Api.getDefaultService().getBookList(1, 10, "download", "desc").blockingFirst().getData().get(index);
        File zip = new File(DownLoadUtils.SAVE_PATH, b.getDir_name() + ".zip"), dir = new File(DownLoadUtils.SAVE_PATH, b.getDir_name());
        // Creates SAVE_PATH if it is missing, because FileOutputStream does not create missing
        // folders.
        zip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(Api.getDefaultService().downloadFile(b.getZip()).blockingFirst().bytes());
        }
        ZipUtils.unzip(zip.getPath(), dir.getPath());
        // ShadowMediaPlayer rejects a data source it has no info for, so each chapter gets info:
        // 20000 ms long, with a preparation delay of 0.
        for (String ch : new String[]{"ch1.wav", "ch2.wav"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, ch).getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra("path", dir.getPath()).putExtra("bean", b);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(PageActivity.class, i).setup();
        a = controller.get();
        vp = a.findViewById(R.id.vp);
        // Runs the work the activity posted while starting, at the current clock time.
        idle(0);
    }

    /**
     * Advances the main looper by ms in slices of at most 100 ms. For 250 it idles 100, 100 and
     * 50, then stops once ms falls to -50. A value of 0 still idles once, which runs only work
     * that is already due.
     */
    static void idle(long ms) {
        // in steps, so that work posted by delayed work keeps its own delay
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
        } while ((ms -= 100) > 0);
    }

    /**
     * A down and an up at the same instant and point, at x 100, reach the pager as a tap. y
     * chooses the read region: in these tests 80 picks a page's first sentence and 200 its second.
     */
    void tap(int y) {
        long t = SystemClock.uptimeMillis();
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        idle(0);
    }

    /**
     * Checks four things: the latest player's file under SAVE_PATH, its start offset in ms, that
     * it is playing, and the translation text shown.
     */
    void assertReading(String audio, int ms, String text) {
        assertEquals(DataSource.toDataSource(DownLoadUtils.SAVE_PATH + "/" + audio), shadowOf(Player.last).getDataSource());
        assertEquals(ms, Player.from);
        assertTrue(Player.last.isPlaying());
        assertEquals(text, ((TextView) a.findViewById(R.id.tv_transaction)).getText().toString());
    }

    /**
     * The idle calls let the catalog list lay out, because findViewHolderForAdapterPosition gives
     * null for rows that are not laid out. They also let the work posted by the row click run.
     */
    void catalog(int row) {
        a.findViewById(R.id.tv_right).performClick();
        idle(0);
        RecyclerView rv = a.findViewById(R.id.rlv_catalog);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(0);
    }

    /**
     * Presses a button, chosen by its DialogInterface constant, on the latest dialog, which must
     * be a support AlertDialog.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /**
     * Gives the message of the latest dialog, or null once that dialog is closed.
     */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * The purchase prompt that a locked page shows.
     */
    static final String BUY = "您尚未购买此教材，是否确认购买？";

    @Test
    public void readsPages() throws Exception {
        open(0);
        // The book has six pages while it is not bought; buying it raises the count to 7.
        assertEquals(6, vp.getAdapter().getCount());
        View shown = vp.getChildAt(0); // the current item is added first
        // Taps act on the page only after its image has loaded.
        Server.until(() -> ((PointImageView) shown).getDrawable() != null);
        tap(200);
        assertReading("book1/ch1.wav", 1500, "早上好。");
        // Moving to the last of the six pages shows the purchase prompt, and declining it closes
        // the reader.
        vp.setCurrentItem(5);
        idle(0);
        assertEquals(BUY, message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void signInFromPromptUnlocksBoughtBook() throws Exception {
        open(0);
        // While signed out, choosing the second chapter asks the user to sign in; answering yes
        // starts LoginActivity for a result.
        catalog(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // While the login screen is open, the user signs in, gets 5 added to the balance and buys
        // book 1 through the API. The returning result therefore finds the book bought.
        Server.API.credit(Server.signIn("123456"), "5");
        Api.getDefaultService().buyBook(1).blockingFirst();
        shadowOf(a).receiveResult(login.intent, RESULT_OK, null);
        // A RESULT_OK from login makes the reader reload, now with 7 pages, and return RESULT_OK
        // to its caller.
        Server.until(() -> vp.getAdapter().getCount() == 7);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void buysBookAndJumpsToChapter() throws Exception {
        // The balance starts at 12 and the purchase takes 5, which leaves the 7.00 awaited below.
        Server.API.credit(Server.signIn("123456"), "12");
        open(0);
        catalog(1);
        // A locked chapter does not move the pager; it only shows the purchase prompt.
        assertEquals(0, vp.getCurrentItem());
        assertEquals(BUY, message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Server.until(() -> "7.00".equals(CacheData.getAmount()));
        // Once bought, the book has 7 pages, and the same catalog row now jumps to page 3, where
        // the second chapter starts.
        assertEquals(7, vp.getAdapter().getCount());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        catalog(1);
        assertEquals(3, vp.getCurrentItem());
        tap(80);
        // On that page, y 80 reads ch2.wav from its start.
        assertReading("book1/ch2.wav", 0, "很高兴见到你。");
    }

    @Test
    public void lowBalanceOffersRecharge() throws Exception {
        // Signed in with no balance, so accepting the prompt fails on the server.
        Server.signIn("123456");
        open(0);
        vp.setCurrentItem(5);
        idle(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The server's low-balance failure comes back as a new dialog, and answering yes opens the
        // wallet.
        Server.until(() -> "余额不足，请先充值".equals(message()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyWalletActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The tip line of the latest popup, which repeat mode uses to guide the user's choice.
     */
    static TextView tip() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_read_tip1);
    }

    @Test
    public void repeatsPickedRange() throws Exception {
        open(0);
        a.findViewById(R.id.tv_repeat).performClick();
        assertEquals("请点击选择复读的起始句", tip().getText().toString());
        tap(200);
        assertEquals("请点击选择复读的结束句", tip().getText().toString());
        // An end sentence before the start sentence is refused with a toast, and the choice begins
        // again.
        tap(80);
        assertEquals("起始语句的位置不能在结束语句位置的后方，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("请点击选择复读的起始句", tip().getText().toString());
        tap(80);
        tap(200);
        assertEquals("正在复读所选的句子", tip().getText().toString());
        // Once both ends are set, playback loops over the range. It starts at the first sentence
        // at 0 ms, moves to the second at 1500 ms, then returns to the first after another 1500
        // ms.
        assertReading("book1/ch1.wav", 0, "你好！");
        idle(1500);
        assertReading("book1/ch1.wav", 1500, "早上好。");
        idle(1500);
        assertReading("book1/ch1.wav", 0, "你好！");
    }

    @Test
    public void repeatsAcrossPages() throws Exception {
        open(0);
        a.findViewById(R.id.tv_repeat).performClick();
        // A start on page 1 with an end on page 0 is refused in the same way as on a single page.
        vp.setCurrentItem(1, false);
        idle(0);
        tap(200);
        vp.setCurrentItem(0, false);
        idle(0);
        tap(80);
        assertEquals("起始语句的位置不能在结束语句位置的后方，请重新选择", ShadowToast.getTextOfLatestToast());
        // The start is the second sentence of page 0, at 1500 ms, and the end is the first
        // sentence of page 1, at 3000 ms.
        tap(200);
        vp.setCurrentItem(1, false);
        idle(0);
        tap(80);
        // Playing the range turns the pager back to the start's page, then follows the audio: page
        // 1 at 3000 ms, and back to page 0 when it loops.
        assertEquals(0, vp.getCurrentItem());
        assertReading("book1/ch1.wav", 1500, "早上好。");
        idle(1500);
        assertEquals(1, vp.getCurrentItem());
        assertReading("book1/ch1.wav", 3000, "你好吗？");
        idle(1500);
        assertEquals(0, vp.getCurrentItem());
        assertReading("book1/ch1.wav", 1500, "早上好。");
    }

    @Test
    public void continuousReadingTurnsPages() throws Exception {
        open(0);
        // Continuous reading plays from the shown page's first sentence and turns pages as the
        // audio moves on.
        a.findViewById(R.id.tv_duration_read).performClick();
        idle(0);
        assertReading("book1/ch1.wav", 0, "你好！");
        idle(3000);
        assertEquals(1, vp.getCurrentItem());
        assertReading("book1/ch1.wav", 3000, "你好吗？");
        idle(6000);
        // After 6000 ms more, it has reached page 3 and switched to ch2.wav from 0.
        assertEquals(3, vp.getCurrentItem());
        assertReading("book1/ch2.wav", 0, "很高兴见到你。");
        idle(6000);
        // Reaching locked page 5 stops playback and shows the purchase prompt.
        assertEquals(5, vp.getCurrentItem());
        assertEquals(BUY, message());
        assertFalse(Player.last.isPlaying());
    }

    @Test
    public void continuousReadingEndsWithBook() throws Exception {
        // After the last sentence of a bought book's last page, reading stops.
        Server.API.credit(Server.signIn("123456"), "5");
        // The book is bought before the reader opens, so it has seven pages and none of them is
        // locked.
        Api.getDefaultService().buyBook(1).blockingFirst();
        open(0);
        vp.setCurrentItem(6, false);
        idle(0);
        a.findViewById(R.id.tv_duration_read).performClick();
        idle(4000);
        // After 4000 ms the pager is still on the last page.
        assertEquals(6, vp.getCurrentItem());
        assertFalse(Player.last.isPlaying());
    }

    @Test
    public void pageWithoutReadItems() throws Exception {
        open(0);
        // The shown page's regions are replaced by none: taps read nothing and continuous reading stays off.
        ((PointImageView) vp.getChildAt(0)).initRectList(new ArrayList<>(), 1, 1);
        tap(200);
        assertFalse(Player.last.isPlaying());
        a.findViewById(R.id.tv_duration_read).performClick();
        assertEquals("当前页无点读项，请选择其他页进行连读操作", ShadowToast.getTextOfLatestToast());
        vp.setCurrentItem(1);
        idle(0);
        // Moving to another page does not start playback either.
        assertFalse(Player.last.isPlaying());
    }

    /**
     * Opens the settings popup and returns its content view.
     */
    View settings() {
        a.findViewById(R.id.tv_setting).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void keepsSettings() throws Exception {
        open(0);
        View s = settings();
        ((SeekBar) s.findViewById(R.id.sb_play_speed)).setProgress(10);
        ((Switch) s.findViewById(R.id.switch_transaction)).setChecked(false);
        ((Switch) s.findViewById(R.id.switch_rect)).setChecked(false);
        // The first reader is paused, as leaving it would do, before a second reader opens on the
        // same book.
        controller.pause();
        open(0);
        s = settings();
        assertEquals(10, ((SeekBar) s.findViewById(R.id.sb_play_speed)).getProgress());
        assertFalse(((Switch) s.findViewById(R.id.switch_transaction)).isChecked());
        assertFalse(((Switch) s.findViewById(R.id.switch_rect)).isChecked());
        tap(200);
        // The kept speed is applied when a sentence plays, and the translation line stays hidden.
        assertEquals(0.5f, Player.speed, 0);
        assertEquals(View.GONE, a.findViewById(R.id.tv_transaction).getVisibility());
    }

    @Test
    public void missingBookShowsEmptyReader() {
        // The folder does not exist and the bean is empty.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra("path", "/missing").putExtra("bean", new BookListBean());
        a = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        View s = settings();
        ((SeekBar) s.findViewById(R.id.sb_play_speed)).setProgress(10);
        ((Switch) s.findViewById(R.id.switch_transaction)).toggle();
        ((Switch) s.findViewById(R.id.switch_rect)).toggle();
        // Each control is pressed on a reader with no pages; the test passes only if none of them
        // throws.
        for (int id : new int[]{R.id.tv_next_page, R.id.tv_repeat, R.id.tv_duration_read}) {
            a.findViewById(id).performClick();
        }
        // No book is loaded, so the pager gets no adapter.
        assertNull(((ScrollableViewPager) a.findViewById(R.id.vp)).getAdapter());
    }
}
