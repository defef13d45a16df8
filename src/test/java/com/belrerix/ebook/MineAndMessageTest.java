/*
 * Robolectric tests of the Mine tab, the user center's confirmed logout, the paged message center,
 * and request signing. Each test starts signed out with storage and camera permissions granted. It
 * signs in through Server, credits balance through Server.API, and checks which activity a click
 * starts via the shadow activity. The last test makes the server forget the token while the app
 * still holds it, then shows that the failure surfaces as a toast without logging out locally.
 */
package com.belrerix.ebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrerix.ebook.activity.LoginActivity;
import com.belrerix.ebook.activity.MainActivity;
import com.belrerix.ebook.activity.MessageCenterActivity;
import com.belrerix.ebook.activity.UserCenterActivity;
import com.belrerix.ebook.fragment.MineFragment;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.MD5Tools;
import com.belrerix.ebook.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineAndMessageTest {
    @Before
    public void setUp() {
        // Touching Server.API first runs Server's static block, which sets the api.url system
        // property before any screen issues requests.
        Server.API.url();
        CacheData.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    /**
     * Returns the class name of the activity the click started, or null when the click started
     * none.
     */
    private static String opens(MainActivity main, View mine, int id) {
        mine.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mineShowsSignedOutThenSignedInUser() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.tv_mine).performClick();
        // Idling the main looper lets the tab's fragment transaction commit, so findFragmentByTag
        // finds the view.
        shadowOf(Looper.getMainLooper()).idle();
        View mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        TextView name = mine.findViewById(R.id.tv_user_name), balance = mine.findViewById(R.id.tv_balance);
        assertEquals("登录/注册", name.getText().toString());
        assertEquals("余额：￥0.00", balance.getText().toString());
        assertEquals(LoginActivity.class.getName(), opens(main, mine, R.id.tv_user_name));
        // While signed out, the avatar and message icon start nothing; only the name opens the
        // login screen.
        assertNull(opens(main, mine, R.id.iv_avatar));
        assertNull(opens(main, mine, R.id.iv_right));

        String mobile = Server.signIn("secret1");
        Server.API.credit(mobile, "12.5");
        // Fetches the fresh user info, including the 12.5 credit, and stores it as the signed-in
        // user.
        CacheData.setInfoBean(Api.getDefaultService().getUserInfo().blockingFirst().getData().getUserinfo());
        // Pause and resume make the fragment redraw from the updated CacheData. The balance 12.5
        // is then shown with two decimals as 12.50.
        c.pause().resume();
        assertEquals(mobile, name.getText().toString());
        assertEquals("余额：￥12.50", balance.getText().toString());
        assertNull(opens(main, mine, R.id.tv_user_name));
        assertEquals(UserCenterActivity.class.getName(), opens(main, mine, R.id.iv_avatar));
        assertEquals(MessageCenterActivity.class.getName(), opens(main, mine, R.id.iv_right));
    }

    /**
     * Opens the user center, taps logout, and confirms the dialog. The assertion before the tap
     * shows the dialog alone does not sign the user out.
     */
    private static UserCenterActivity confirmLogout() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CacheData.isLogin());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return center;
    }

    @Test
    public void userCenterLogsOutAfterConfirming() {
        String mobile = Server.signIn("secret2");
        UserCenterActivity center = confirmLogout();
        assertEquals(mobile, ((TextView) center.findViewById(R.id.tv_user_name)).getText().toString());
        // Logout completes asynchronously, so the test waits for the activity to finish before
        // checking local state.
        Server.until(center::isFinishing);
        assertFalse(CacheData.isLogin());
        // The stored userInfo entry is emptied, not just the memory copy.
        assertEquals("", SpUtils.get("userInfo", ""));
    }

    @Test
    public void messageCenterPagesRecords() {
        String mobile = Server.signIn("secret3");
        // Credits 1 through 12 make 12 records, more than one page of 10.
        for (int i = 1; i <= 12; i++) {
            Server.API.credit(mobile, String.valueOf(i));
        }
        MessageCenterActivity messages = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.rlv_list);
        Server.until(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("充值记录", ((TextView) row.findViewById(R.id.tv_message_type)).getText().toString());
        // The newest record, the credit of 12, is listed first.
        assertEquals("+￥12.00", ((TextView) row.findViewById(R.id.tv_message_num)).getText().toString());
        StartAndHomeTest.pages(messages, 10, 12);
    }

    @Test
    public void requestsAreSignedAndServerFailuresReachOnError() {
        Server.signIn("secret4");
        // Server-side logout invalidates the token while CacheData keeps it, so the next
        // authenticated request fails.
        Api.getDefaultService().logout().blockingFirst();   // the server forgets the token
        UserCenterActivity center = confirmLogout();
        Server.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // lastHeaders holds the headers of the failed logout request, so every field below is
        // taken from a real request.
        Map<String, String> h = Server.API.lastHeaders();
        // The nonce is 32 characters long, and the sign header is its MD5.
        assertEquals(32, h.get("noncestr").length());
        assertEquals(MD5Tools.getMD5(h.get("noncestr")), h.get("sign"));
        assertEquals("android", h.get("type"));
        // The default "x" only matters if no did was stored; the header must match whatever value
        // preferences hold.
        assertEquals(SpUtils.get("did", "x"), h.get("did"));
        assertEquals(CacheData.getToken(), h.get("token"));
        // A server failure reaches the error path: the screen stays open and the local login is
        // kept.
        assertFalse(center.isFinishing());
        assertTrue(CacheData.isLogin());
    }
}
