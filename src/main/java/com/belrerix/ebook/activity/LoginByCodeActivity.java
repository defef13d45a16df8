/*
 * SMS-code login. The get-code button is enabled only while the phone field holds exactly 11
 * characters. Tapping it stores the number in phoneNum and, once the server accepts the request,
 * starts a 120 countdown on the button. Login sends the stored number with the typed code, caches
 * the user info, sets RESULT_OK and finishes, which LoginActivity watches for. A code request must
 * come first, because login reads phoneNum rather than the phone field.
 */
package com.belrerix.ebook.activity;

import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.CountDownRunnable;

/**
 * 短信验证码登录
 */
public class LoginByCodeActivity extends BaseActivity implements TextWatcher {
    private EditText etPhoneNum;
    private EditText etConfirmCode;
    private TextView tvGetCode;
    /**
     * Set only by getCode, before its request returns, and null until then. Login therefore uses
     * the number the code was requested for, even if the field has been edited since.
     */
    private String phoneNum;

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_code_login;
    }

    @Override
    protected void initData() {
        etPhoneNum = findViewById(R.id.et_phone_num);
        etPhoneNum.addTextChangedListener(this);
        etConfirmCode = findViewById(R.id.et_confirm_code);
        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(clickListener);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(clickListener);

        // Stays disabled until onTextChanged sees exactly 11 characters.
        tvGetCode.setEnabled(false);
        btnLogin.setText("登录");

        initTitle("短信验证码登录");
    }

    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_get_code:
                getCode();
                break;
        }
    }

    private void getCode() {
        phoneNum = etPhoneNum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // The countdown starts only in onSuccess, so a failed request leaves the button as it was.
        getData(Api.getDefaultService().sendCode(phoneNum, "mobilelogin"), new RxObserver<BaseEntity>(this, true) {
            @Override
            public void onSuccess(BaseEntity response) {
                //开始倒计时
                new CountDownRunnable(120, tvGetCode).run();
            }
        });
    }

    private void login() {
        // Checks the stored phoneNum, not the field, so login returns silently until getCode has
        // been tapped with a non-empty number.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        String code = etConfirmCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        getData(Api.getDefaultService().loginByCode(phoneNum, code), new RxObserver<BaseEntity<LoginBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<LoginBean> response) {
                CacheData.setInfoBean(response.getData().getUserinfo());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the length is checked, not the characters: ten characters keep the button disabled,
        // eleven enable it, and twelve disable it again.
        if (etPhoneNum.getText().toString().length() == 11) {
            tvGetCode.setEnabled(true);
        } else {
            tvGetCode.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher added in initData is removed here so the field no longer calls back into
        // this activity.
        etPhoneNum.removeTextChangedListener(this);
    }
}
