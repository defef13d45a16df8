/*
 * Handler on the main looper that turns a payment result message into a toast. Only messages with
 * what 1 are handled: their obj is wrapped in PayResult. On success MyWalletActivity.getUserInfo
 * is called; any other status only shows a failure toast.
 */
package com.belrerix.ebook.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrerix.ebook.activity.MyWalletActivity;
import com.belrerix.ebook.bean.PayResult;

import java.util.Map;

/**
 * Receives the Alipay result (what 1, a result map) on the main thread.
 */
public class AlPayResultHandler extends Handler {
    private MyWalletActivity activity;

    public AlPayResultHandler(MyWalletActivity activity) {
        // The main looper makes handleMessage run on the UI thread, whatever thread sent the
        // message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        // 9000 means the payment succeeded.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            ToastUtil.showToast("充值成功，金额：" + payResult.getNum() + "元", Toast.LENGTH_SHORT);
            activity.getUserInfo();
        } else {
            ToastUtil.showToast("支付失败，请重新支付", Toast.LENGTH_SHORT);
        }
    }
}
