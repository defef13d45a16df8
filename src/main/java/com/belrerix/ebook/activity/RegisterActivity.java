/*
 * Runs one screen for two flows, registration and password reset, chosen by the "from" extra. The
 * user types a phone number, asks for an SMS code, then submits the code and a password. The phone
 * number is captured when the code is requested, and that stored value is reused by whichever
 * submit flow runs next. The password is hashed with MD5 before it is sent in both flows.
 */
package com.belrerix.ebook.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.CountDownRunnable;
import com.belrerix.ebook.utils.MD5Tools;
import com.belrerix.ebook.utils.ToastUtil;

/**
 * description：注册页面
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {

    private EditText etPhoneNum;
    private EditText etConfirmCode;
    private EditText etPassword;
    private TextView tvGetCode;
    private CheckBox cbStatement;
    private String phoneNum;
    /**
     * Stays 0 when the extra is missing, which selects registration.
     */
    private int from;
    /**
     * Sent with the code request so the server knows which flow the code is for, either "register"
     * or "resetpwd".
     */
    private String action;

    /**
     * Callers pass 1 to open the reset-password flow; any other value opens registration.
     */
    public static void actionStart(Context context, int from) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Locks portrait as a side effect before returning the layout id.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        etPhoneNum = findViewById(R.id.et_phone_num);
        // The activity is its own TextWatcher, which is why it removes itself in onDestroy.
        etPhoneNum.addTextChangedListener(this);
        etConfirmCode = findViewById(R.id.et_confirm_code);
        etPassword = findViewById(R.id.et_password);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(clickListener);
        // Starts disabled until onTextChanged sees an 11-character phone number.
        tvGetCode.setEnabled(false);
        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(clickListener);

        // from == 1 means password reset, anything else means registration
        from = getIntent().getIntExtra("from", 0);
        if (from != 1) {
            initTitle(getString(R.string.register));
            action = "register";
        } else {
            initTitle("找回密码");
            btnRegister.setText("完成");
            action = "resetpwd";
        }
    }

    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.btn_register:
                if (from != 1) {
                    register();
                } else {
                    resetPassword();
                }
                break;
            default:
                break;
        }
    }

    private void getCode() {
        phoneNum = etPhoneNum.getText().toString();
        // Returns silently on an empty field, with no message shown.
        if (TextUtils.isEmpty(phoneNum)) return;
        // The second RxObserver argument is true, as it is in every request on this screen.
        getData(Api.getDefaultService().sendCode(phoneNum, action), new RxObserver<BaseEntity>(this, true) {
            @Override
            public void onSuccess(BaseEntity entity) {
                // Starts a CountDownRunnable with 120 and the code button only after the server
                // accepts the request.
                new CountDownRunnable(120, tvGetCode).run();
            }
        });
    }

    private void register() {
        // phoneNum is set only in getCode, so submitting before a code was requested does nothing.
        // If the field is edited after requesting, the earlier number is still used.
        if (TextUtils.isEmpty(phoneNum)) return;
        String confirmCode = etConfirmCode.getText().toString();
        if (TextUtils.isEmpty(confirmCode)) return;
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) return;
        // The phone number is passed twice, in the first and third positions.
        getData(Api.getDefaultService().register(phoneNum, MD5Tools.getMD5(password), phoneNum, confirmCode),
                new RxObserver<BaseEntity<LoginBean>>(this, true) {
                    @Override
                    public void onSuccess(BaseEntity<LoginBean> entity) {
                        // Caches the returned user info before opening the profile-completion
                        // screen, then finishes so Back does not return here.
                        CacheData.setInfoBean(entity.getData().getUserinfo());
                        startActivity(new Intent(RegisterActivity.this, CompleteBaseInfoActivity.class));
                        finish();
                    }
                });
    }

    private void resetPassword() {
        if (TextUtils.isEmpty(phoneNum)) return;
        String confirmCode = etConfirmCode.getText().toString();
        if (TextUtils.isEmpty(confirmCode)) return;
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) return;
        getData(Api.getDefaultService().resetPassword(phoneNum, MD5Tools.getMD5(password), confirmCode),
                new RxObserver<BaseEntity>(this, true) {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        // Shows the server's message, then closes the screen.
                        ToastUtil.showToast(entity.getMsg(), Toast.LENGTH_SHORT);
                        finish();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phoneNum = etPhoneNum.getText().toString();
        // Only the length is checked. For example, "1380000000" has 10 characters and keeps the
        // button disabled, while any 11 characters enable it, digits or not.
        if (phoneNum.length() != 11) {
            tvGetCode.setEnabled(false);
        } else {
            tvGetCode.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher registered in initData.
        etPhoneNum.removeTextChangedListener(this);
    }
}
