/*
 * Robolectric tests of the account screens: password login, login by code, registration, password
 * reset, and the guard that blocks requests from incomplete forms. Users are created through
 * Server.signIn and then logged out, so each flow signs in by itself. Codes are read back from the
 * server with Server.API.code. Clicks that may hit the one-second click throttle are retried
 * through clickUntil.
 */
package com.belrerix.ebook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belrerix.ebook.R;
import com.belrerix.ebook.Server;
import com.belrerix.ebook.utils.CacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void signOut() {
        // Loads Server first and starts each test signed out.
        Server.API.url();
        CacheData.logout();
    }

    /** Clicks again until the 1 s click interval lets the click through and done holds. */
    static void clickUntil(Activity a, int id, BooleanSupplier done) {
        Server.until(() -> {
            if (!done.getAsBoolean()) {
                a.findViewById(id).performClick();
            }
            return done.getAsBoolean();
        });
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A first click on a fresh screen starts no request: no loading dialog, nothing reaches the server. */
    static void sendsNothing(Activity a, int id) {
        Object headers = Server.API.lastHeaders();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        // assertSame compares identity, so even a repeated identical request would fail this
        // check.
        assertSame(headers, Server.API.lastHeaders());
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private LoginActivity login(String mobile, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.et_phone_num, mobile);
        type(a, R.id.et_password, password);
        return a;
    }

    @Test
    public void passwordLogin() {
        // signIn creates the account. The logout that follows means the login screen must sign in
        // by itself.
        String mobile = Server.signIn("secret");
        CacheData.logout();
        LoginActivity a = login(mobile, "secret");
        a.findViewById(R.id.btn_login).performClick();
        Server.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(CacheData.isLogin());
        assertEquals(mobile, CacheData.getPhoneNum());
    }

    @Test
    public void codeLogin() {
        String mobile = Server.signIn("secret");
        CacheData.logout();
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_login_by_code).performClick();
        // The code screen is started for a result; its intent is kept so results can be delivered
        // back later.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginByCodeActivity a = open(LoginByCodeActivity.class, started);
        View getCode = a.findViewById(R.id.tv_get_code);
        // One digit short, ten digits, keeps the get-code button disabled; the full eleven digits
        // enable it.
        type(a, R.id.et_phone_num, mobile.substring(1));
        assertFalse(getCode.isEnabled());
        type(a, R.id.et_phone_num, mobile);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The button turns disabled once the countdown starts, after the server has issued the
        // code.
        Server.until(() -> Server.API.code(mobile, "mobilelogin") != null && !getCode.isEnabled());
        type(a, R.id.et_confirm_code, Server.API.code(mobile, "mobilelogin"));
        // Retried because this click can fall within one second of the get-code click.
        clickUntil(a, R.id.btn_login, a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(mobile, CacheData.getPhoneNum());
        // Backing out of the code screen keeps the password screen; a code login closes it.
        shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /**
     * Shared by registration and password reset: the button on the login screen chooses which form
     * opens, and event names the code kind the server issues.
     */
    private RegisterActivity register(int button, String mobile, String event, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(button).performClick();
        RegisterActivity a = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(a, R.id.et_phone_num, mobile);
        a.findViewById(R.id.tv_get_code).performClick();
        Server.until(() -> Server.API.code(mobile, event) != null);
        type(a, R.id.et_confirm_code, Server.API.code(mobile, event));
        type(a, R.id.et_password, password);
        clickUntil(a, R.id.btn_register, a::isFinishing);
        return a;
    }

    @Test
    public void registration() {
        RegisterActivity a = register(R.id.btn_register, "13700000001", "register", "pw1");
        assertEquals("13700000001", CacheData.getPhoneNum());
        // Registration signs the user in and moves on to completing the base info.
        assertTrue(CacheData.isLogin());
        assertEquals(CompleteBaseInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordReset() {
        String mobile = Server.signIn("old");
        CacheData.logout();
        // Resetting a password does not sign in; the new password then works on the login screen.
        register(R.id.tv_forget_password, mobile, "resetpwd", "new");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheData.isLogin());
        LoginActivity a = login(mobile, "new");
        a.findViewById(R.id.btn_login).performClick();
        Server.until(a::isFinishing);
        assertEquals(mobile, CacheData.getPhoneNum());
    }

    @Test
    public void emptyFieldsSendNothing() {
        // An empty phone or an empty password blocks the request.
        sendsNothing(login("", "secret"), R.id.btn_login);
        sendsNothing(login("13700000002", ""), R.id.btn_login);
        // Code screens send nothing until a code was requested, whatever the fields hold.
        LoginByCodeActivity c = open(LoginByCodeActivity.class, null);
        type(c, R.id.et_phone_num, "13700000002");
        type(c, R.id.et_confirm_code, "1234");
        sendsNothing(c, R.id.btn_login);
        RegisterActivity r = open(RegisterActivity.class, null);
        type(r, R.id.et_phone_num, "13700000002");
        type(r, R.id.et_confirm_code, "1234");
        type(r, R.id.et_password, "pw");
        sendsNothing(r, R.id.btn_register);
    }
}
