/*
 * Wallet recharge screen. It shows six fixed amounts in a three-column grid, where tapping one
 * stores the amount and moves the check mark, and the two payment rows set payType. The recharge
 * button needs both an amount and a payment type, then asks the server for an order by Alipay or
 * WeChat. For Alipay, the order string is handed to PayTask on a background thread, and the result
 * map is posted to AlPayResultHandler along with the amount. For WeChat, the callback goes to
 * WxPayHelper and this activity is registered with WXPayEntryActivity. getUserInfo re-fetches the
 * user and redraws the balance.
 */
package com.belrerix.ebook.activity;

import android.content.pm.ActivityInfo;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.RechargeNumAdapter;
import com.belrerix.ebook.bean.AlpayBean;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.bean.RechargeBean;
import com.belrerix.ebook.bean.WxpayBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.AlPayResultHandler;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.WxPayHelper;
import com.belrerix.ebook.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amounts in grid order; adapter positions index straight into this array.
     */
    private int[] num = {10, 20, 50, 100, 200, 500};

    AlPayResultHandler mHandler;
    /**
     * Stays 0 until an amount is tapped, which blocks recharging.
     */
    int amount;
    /**
     * Position of the checked item. It starts at 0, so the first tap unchecks item 0, which was
     * never checked, and redraws it.
     */
    private int prePos;
    private CheckBox cbAl;
    private CheckBox cbWx;
    private TextView tvBalance;
    /**
     * Null until a payment row is tapped. The same string is sent to the server as the pay type.
     */
    private String payType;

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initData() {
        initTitle("我的钱包");

        List<RechargeBean> rechargeBeans = new ArrayList<>();
        for (int anInt : num) {
            RechargeBean bean = new RechargeBean();
            bean.setNum(anInt);
            rechargeBeans.add(bean);
        }

        RecyclerView recyclerView = findViewById(R.id.rlv_recharge);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RechargeNumAdapter adapter = new RechargeNumAdapter(rechargeBeans);
        recyclerView.setAdapter(adapter);

        // For example, tapping position 1 and then 4 sets amount to 20 and then 200. The check
        // moves from item 1 to item 4, and only those two rows are redrawn.
        adapter.setOnItemClickListener(((v, position) -> {
            amount = num[position];
            rechargeBeans.get(prePos).setCheck(false);
            adapter.notifyItemChanged(prePos);
            rechargeBeans.get(position).setCheck(true);
            adapter.notifyItemChanged(position);
            prePos = position;
        }));

        findViewById(R.id.rl_al_pay).setOnClickListener(this);
        findViewById(R.id.rl_wx_pay).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);

        cbAl = findViewById(R.id.cb_al_pay);
        cbWx = findViewById(R.id.cb_wx_pay);

        tvBalance = findViewById(R.id.tv_my_balance);
        tvBalance.setText("余额：￥" + CacheData.getAmount());

        // Bound to this activity; it receives the message posted from the Alipay thread.
        mHandler = new AlPayResultHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_al_pay:
                cbAl.setChecked(true);
                cbWx.setChecked(false);
                payType = "alipay";
                break;
            case R.id.rl_wx_pay:
                cbAl.setChecked(false);
                cbWx.setChecked(true);
                payType = "wechat";
                break;
            case R.id.btn_recharge:
                // If either the payment type or the amount is missing, the tap does nothing and
                // shows no message.
                if (payType == null || amount == 0) {
                    return;
                }
                if ("alipay".equals(payType)) {
                    alPay();
                } else if ("wechat".equals(payType)) {
                    wxPay();
                }
                break;
        }
    }

    private void alPay() {
        int ordered = amount;
        getData(Api.getDefaultService().alPay(payType, ordered), new RxObserver<BaseEntity<AlpayBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<AlpayBean> response) {
                // Runs off the main thread, and the result is posted to mHandler with the amount
                // that was ordered, whatever is selected since.
                Runnable payRunnable = () -> {
                    String orderInfo = response.getData().getCallback();   // 订单信息
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(MyWalletActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    // The result map gets an extra "num" entry holding the ordered amount before
                    // it goes to the handler as msg.obj.
                    result.put("num", String.valueOf(ordered));
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    private void wxPay() {
        getData(Api.getDefaultService().wxPay(payType, amount), new RxObserver<BaseEntity<WxpayBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<WxpayBean> response) {
                WxPayHelper.getInstance().wxPay(response.getData().getCallback());
                // Registered after the payment request is handed to WxPayHelper.
                WXPayEntryActivity.setActivity(MyWalletActivity.this);
            }
        });
    }

    /**
     * Replaces the cached user bean with fresh data, then redraws the balance from
     * CacheData.getAmount(), the same source initData uses.
     */
    public void getUserInfo() {
        getData(Api.getDefaultService().getUserInfo(), new RxObserver<BaseEntity<LoginBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<LoginBean> response) {
                CacheData.setInfoBean(response.getData().getUserinfo());
                tvBalance.setText("余额：￥" + CacheData.getAmount());
            }
        });
    }
}
