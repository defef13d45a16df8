/*
 * Turns a server-issued order bean into a WeChat Pay PayReq and sends it through one IWXAPI, which
 * is created lazily and shared by every caller.
 */
package com.belrerix.ebook.utils;

import com.belrerix.ebook.BaseApplication;
import com.belrerix.ebook.bean.WxpayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat Pay order; WXPayEntryActivity receives the answer through msgApi.
 */
public class WxPayHelper {
    /**
     * Null until the first wxPay call and public, so other classes reach the same registered
     * instance.
     */
    public static IWXAPI msgApi;

    private static WxPayHelper instance;

    /**
     * Lazily created on first call. The helper keeps no per-instance state, so every caller gets
     * an equivalent object.
     */
    public static WxPayHelper getInstance() {
        if (instance == null) {
            instance = new WxPayHelper();
        }
        return instance;
    }

    public void wxPay(WxpayBean.CallbackBean callback) {
        // Registration happens only while msgApi is null. The appid of the first order is the one
        // registered; later orders pass their appid only through req.appId.
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(BaseApplication.appContext, null);
            msgApi.registerApp(callback.getAppid());
        }
        PayReq req = new PayReq();
        req.appId = callback.getAppid();
        req.partnerId = callback.getPartnerid();
        req.prepayId = callback.getPrepayid();
        req.packageValue = callback.getPackageX();
        req.nonceStr = callback.getNoncestr();
        req.timeStamp = callback.getTimestamp();
        req.sign = callback.getSign();
        msgApi.sendReq(req);
    }
}
