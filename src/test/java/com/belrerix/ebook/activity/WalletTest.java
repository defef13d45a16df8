/*
 * Tests recharging from MyWalletActivity against the test server, through both the Alipay and the
 * WeChat paths. Before each test a fresh user signs in and the wallet opens at a balance of zero.
 * After each test, PayTask's result status goes back to 6001, so an unpaid answer is the default
 * again. The server's doPay only records an order, so the tests credit the balance themselves
 * before the app reloads it.
 */
package com.belrerix.ebook.activity;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrerix.ebook.R;
import com.belrerix.ebook.Server;
import com.belrerix.ebook.utils.WxPayHelper;
import com.belrerix.ebook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belrerix.ebook.activity.AccountTest.open;
import static com.belrerix.ebook.activity.AccountTest.sendsNothing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The signed-in user's mobile, which Server.API.credit needs as its key.
     */
    private String mobile;
    private MyWalletActivity a;

    @Before
    public void openWallet() {
        mobile = Server.signIn("pw");
        a = open(MyWalletActivity.class, null);
    }

    @After
    public void unpaid() {
        // rechargeRules sets 9000; without this reset, a later test would get a paid result.
        PayTask.setResultStatus("6001");
    }

    private static View item(MyWalletActivity w, int position) {
        // Lets the recharge list lay out, because findViewHolderForAdapterPosition gives null for
        // rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) w.findViewById(R.id.rlv_recharge)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String balance() {
        return ((TextView) a.findViewById(R.id.tv_my_balance)).getText().toString();
    }

    @Test
    public void alipayUnpaid() {
        assertEquals("余额：￥0.00", balance());
        a.findViewById(R.id.rl_al_pay).performClick();
        // Tapping the row checks its box, which chooses the pay type.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_al_pay)).isChecked());
        item(a, 1).performClick();
        // The chosen amount is marked by its selected state.
        assertTrue(item(a, 1).findViewById(R.id.tv_recharge_num).isSelected());
        a.findViewById(R.id.btn_recharge).performClick();
        // An unpaid Alipay result shows a failure toast and leaves the balance at 0.00.
        Server.until(() -> "支付失败，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("余额：￥0.00", balance());
    }

    /** WeChat answers the payment: a PayResp sent back to the app's entry activity through the SDK's channel. */
    private static WXPayEntryActivity wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The response's fields go into the bundle that the entry activity reads.
        resp.toBundle(b);
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        // send starts the entry activity with these args and returns true when that start
        // succeeds.
        assertTrue(MMessageActV2.send(app, args));
        // The started intent is opened as WXPayEntryActivity, so its handling of the response
        // runs.
        return open(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatResultRefreshesBalance() {
        a.findViewById(R.id.rl_wx_pay).performClick();
        item(a, 2).performClick();
        a.findViewById(R.id.btn_recharge).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // The order dialog closes once doPay has answered.
        Server.until(() -> !order.isShowing());
        // A non-null msgApi shows that the pay request went through WxPayHelper.
        assertNotNull(WxPayHelper.msgApi);
        // The balance is credited on the server, since doPay never adds to it.
        Server.API.credit(mobile, "50");
        // errCode 0 shows a success toast, finishes the entry activity and makes the wallet reload
        // its balance.
        WXPayEntryActivity e = wechatAnswers(0);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        Server.until(() -> balance().equals("余额：￥50.00"));
        // -2 is the SDK's user-cancel code. It also finishes the entry activity, but shows a
        // failure toast.
        assertTrue(wechatAnswers(-2).isFinishing());
        assertEquals("支付失败，请重新支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeRules() {
        // Without an amount, or without a pay type, the button does nothing.
        a.findViewById(R.id.rl_al_pay).performClick();
        sendsNothing(a, R.id.btn_recharge);
        // A new wallet with an amount chosen but no pay type.
        MyWalletActivity noType = open(MyWalletActivity.class, null);
        item(noType, 0).performClick();
        sendsNothing(noType, R.id.btn_recharge);
        // A paid Alipay order (9000) toasts the last chosen amount and reloads the balance.
        PayTask.setResultStatus("9000");
        // Paid in advance on the server, so the reload after the 9000 result shows 10.00.
        Server.API.credit(mobile, "10");
        item(a, 2).performClick();
        item(a, 0).performClick();
        // Choosing row 0 clears row 2, so only one amount is selected at a time.
        assertFalse(item(a, 2).findViewById(R.id.tv_recharge_num).isSelected());
        a.findViewById(R.id.btn_recharge).performClick();
        Server.until(() -> balance().equals("余额：￥10.00"));
        assertEquals("充值成功，金额：10元", ShadowToast.getTextOfLatestToast());
    }
}
