/*
 * Activity the WeChat SDK opens to deliver a payment result. Each incoming intent is handed to the
 * shared WxPayHelper.msgApi, which calls back onResp. onResp shows a toast and, on success, asks
 * the wallet screen registered through setActivity to reload user info. It then drops that screen
 * and closes.
 */
package com.belrerix.ebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belrerix.ebook.activity.MyWalletActivity;
import com.belrerix.ebook.utils.ToastUtil;
import com.belrerix.ebook.utils.WxPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set through setActivity before a response arrives; being static, it outlives this activity
     * instance until onResp clears it.
     */
    private static MyWalletActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no API registered there is nothing to dispatch to: the intent is ignored and the
        // screen closes.
        if (WxPayHelper.msgApi == null) {
            finish();
            return;
        }
        WxPayHelper.msgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when the running activity is reused.
        setIntent(intent);
        if (WxPayHelper.msgApi == null) {
            return;
        }
        WxPayHelper.msgApi.handleIntent(intent, this);
    }

    @Override// 微信发送请求到第三方应用时，会回调到该方法
    public void onReq(BaseReq req) {
    }

    public static void setActivity(MyWalletActivity activity) {
        mActivity = activity;
    }

    @Override// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    public void onResp(BaseResp resp) {
        // Other codes show no toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (mActivity != null) {
                    mActivity.getUserInfo();
                }
                ToastUtil.showToast("充值成功", Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast("支付失败，请重新支付",Toast.LENGTH_SHORT);
                break;
        }
        // Cleared whatever the result code, so each later payment needs a new setActivity call to
        // get a refresh.
        mActivity=null;
        this.finish();
    }
}
