/*
 * Tests the profile and feedback screens against the test server, answering gallery picks with a
 * PNG from the server's data folder. picker taps a control and returns the ACTION_PICK intent it
 * started. answer hands that intent back with the PNG and waits until the upload dialog closes.
 * The tests cover uploading an avatar and saving the profile, how feedback picture slots appear,
 * and that forms left unchanged send no request.
 */
package com.belrerix.ebook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.Server;
import com.belrerix.ebook.utils.CacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.belrerix.ebook.activity.AccountTest.clickUntil;
import static com.belrerix.ebook.activity.AccountTest.open;
import static com.belrerix.ebook.activity.AccountTest.sendsNothing;
import static com.belrerix.ebook.activity.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    private static final File PNG = new File("stubs/server/data/static/thumb1.png");

    @Before
    public void signOut() {
        // Every test starts signed out; tests that need a user sign in themselves.
        CacheData.logout();
    }

    /** Taps the view and returns the gallery pick it started. */
    private static Intent picker(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    /** The gallery answers with the PNG; waits for its upload to end. */
    private static void answer(Activity a, Intent pick) {
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
        // Taken right after the result, while the upload dialog is still the latest dialog.
        Dialog upload = ShadowDialog.getLatestDialog();
        Server.until(() -> !upload.isShowing());
    }

    @Test
    public void profileWithAvatar() throws IOException {
        // Returns the new user's mobile, which the screen must show.
        String mobile = Server.signIn("pw");
        UserInfoActivity a = open(UserInfoActivity.class, null);
        assertEquals(mobile, ((TextView) a.findViewById(R.id.tv_phone_num)).getText().toString());
        Intent pick = picker(a, R.id.ll_avatar);
        // The screen is made anew while the gallery is open.
        a = open(UserInfoActivity.class, null);
        // The new screen still handles the result of the pick that the old screen started.
        answer(a, pick);
        type(a, R.id.et_user_name, "小明");
        a.findViewById(R.id.rb_female).performClick();
        clickUntil(a, R.id.btn_commit, () -> "小明".equals(CacheData.getNickname()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Gender 2 comes from the female button.
        assertEquals(2, CacheData.getGender());
        // Fetches the saved avatar URL and compares its bytes with the PNG, so the upload must
        // store the picked file unchanged.
        byte[] avatar = new OkHttpClient().newCall(new Request.Builder().url(CacheData.getAvatar()).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(PNG.toPath()), avatar);
    }

    @Test
    public void feedbackWithPictures() {
        // Feedback is sent while signed out.
        AdviseActivity a = open(AdviseActivity.class, null);
        Intent pick = picker(a, R.id.iv_pic_1);
        // A cancelled pick uploads nothing.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // No dialog has been shown in this test yet, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
        // The second slot appears only once the first slot holds a picture.
        assertEquals(View.GONE, a.findViewById(R.id.iv_pic_2).getVisibility());
        // A screen made anew while the gallery was open knows no slot for the picture.
        AdviseActivity b = open(AdviseActivity.class, null);
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
        assertNull(ShadowDialog.getLatestDialog());
        answer(a, pick);
        // Each uploaded picture reveals one more slot, so the third slot stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pic_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_pic_3).getVisibility());
        type(a, R.id.et_question, "字太小");
        // The commit counts as done when a dialog newer than the upload dialog has appeared and
        // then closed.
        Dialog upload = ShadowDialog.getLatestDialog();
        clickUntil(a, R.id.btn_commit, () -> ShadowDialog.getLatestDialog() != upload
                && !ShadowDialog.getLatestDialog().isShowing());
        // The screen shows nothing on success; a failed request would toast its message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchangedFormsSendNothing() {
        Server.signIn("pw");
        UserInfoActivity u = open(UserInfoActivity.class, null);
        // The name is trimmed before it is compared with the cached one.
        type(u, R.id.et_user_name, CacheData.getNickname() + " ");
        sendsNothing(u, R.id.btn_commit);
        sendsNothing(open(AdviseActivity.class, null), R.id.btn_commit);
    }
}
