/*
 * Robolectric tests for rules spread across screens. One covers the one-second click throttle and
 * the 120-second code countdown. One checks that a sign-in survives losing the in-memory copy by
 * reading preferences back. One checks how the response converter treats failed and successful
 * JSON. Users come from Server.signIn, and asynchronous answers are awaited through Server.until.
 */
package com.belrerix.ebook;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerix.ebook.activity.LoginActivity;
import com.belrerix.ebook.activity.LoginByCodeActivity;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.MessageBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.BaseEntityConverterFactory;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.SpUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void clicksWithinASecondAreIgnoredAndCountDownRestoresTheButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The wait below uses this real-clock start, not the looper's idle time.
        long start = System.currentTimeMillis();
        login.findViewById(R.id.tv_login_by_code).performClick();
        login.findViewById(R.id.tv_login_by_code).performClick();
        // Only the first of the two quick clicks starts an activity. Its intent is kept to open
        // the code screen later.
        Intent byCode = shadowOf(login).getNextStartedActivity();
        assertNull(shadowOf(login).getNextStartedActivity());
        // Waits at least 1000 ms of wall time so that the third click falls outside the interval
        // and is let through.
        Server.until(() -> System.currentTimeMillis() - start >= 1000);
        login.findViewById(R.id.tv_login_by_code).performClick();
        assertNotNull(shadowOf(login).getNextStartedActivity());

        LoginByCodeActivity code = Robolectric.buildActivity(LoginByCodeActivity.class, byCode).setup().get();
        ((EditText) code.findViewById(R.id.et_phone_num)).setText(Server.signIn("secret5"));
        TextView getCode = code.findViewById(R.id.tv_get_code);
        String text = getCode.getText().toString();
        getCode.performClick();
        // The countdown starts only once the server answers, so the test waits for its first
        // value, 120s.
        Server.until(() -> "120s".equals(getCode.getText().toString()));
        // 110 s into a 120 s countdown, the button still shows a seconds value and stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertTrue(getCode.getText().toString().matches("\\d+s") && !getCode.isEnabled());
        // 110 + 30 = 140 s, past the 120 s end, so the original label and enabled state are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(text, getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void signInIsReadBackFromPrefsAfterARestart() {
        String mobile = Server.signIn("secret6");
        // stored is the preferences copy of userInfo as written by sign-in.
        String token = CacheData.getToken(), stored = (String) SpUtils.get("userInfo", "");
        CacheData.logout();             // memory copy gone, as in a new process
        // logout also clears the preferences entry, so it is written back to simulate a restart
        // where only the file survives.
        SpUtils.set("userInfo", stored);   // with the prefs file as the first run left it
        assertTrue(CacheData.isLogin());
        assertEquals(token, CacheData.getToken());
        assertEquals(mobile, CacheData.getNickname());
        assertEquals(mobile, CacheData.getPhoneNum());
        // Code 1 is the success code. The restored token is still accepted by the server.
        assertEquals(1, Api.getDefaultService().getUserInfo().blockingFirst().getCode());
    }

    /**
     * Runs raw JSON through the app's converter as Retrofit would for a BaseEntity<MessageBean>
     * return type. The Retrofit argument is null here.
     */
    @SuppressWarnings("unchecked")
    private static BaseEntity<MessageBean> convert(String json) throws IOException {
        Converter<ResponseBody, ?> c = BaseEntityConverterFactory.create().responseBodyConverter(
                new TypeToken<BaseEntity<MessageBean>>() {}.getType(), new Annotation[0], null);
        return (BaseEntity<MessageBean>) c.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    @Test
    public void converterKeepsCodeAndMsgAndDropsDataOnFailure() throws IOException {
        // Code 0 with an array for data, which cannot fit MessageBean, still yields code and msg,
        // and data comes back null.
        BaseEntity<MessageBean> failed = convert("{\"code\":0,\"msg\":\"余额不足\",\"data\":[1]}");
        assertEquals(0, failed.getCode());
        assertEquals("余额不足", failed.getMsg());
        assertNull(failed.getData());
        // With no code field and an empty-string data value, msg survives and data is null.
        BaseEntity<MessageBean> noCode = convert("{\"msg\":\"错误\",\"data\":\"\"}");
        assertEquals("错误", noCode.getMsg());
        assertNull(noCode.getData());
        // Code 1 parses data fully, down to the nested list item.
        BaseEntity<MessageBean> ok = convert("{\"code\":1,\"msg\":\"ok\",\"data\":{\"amout_list\":[{\"type\":\"out\"}]}}");
        assertEquals("out", ok.getData().getAmout_list().get(0).getType());
    }
}
