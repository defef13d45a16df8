/*
 * Password login screen. It sends the phone number and an MD5 hash of the password to the login
 * service, and on success caches the returned user info, sets RESULT_OK and finishes. It also
 * opens the SMS-code screen for a result and closes itself when that screen reports success. The
 * register and forgot-password links open RegisterActivity with 0 and 1.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.MD5Tools;

public class LoginActivity extends BaseActivity {
    private EditText etPhoneNum;
    private EditText etPassword;

    /**
     * Request code that lets onActivityResult pick out the answer coming back from
     * LoginByCodeActivity.
     */
    public static final int LOGIN_BY_CODE = 101;


    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        initTitle(getString(R.string.login));
        etPhoneNum = findViewById(R.id.et_phone_num);
        etPassword = findViewById(R.id.et_password);

        findViewById(R.id.tv_login_by_code).setOnClickListener(clickListener);
        findViewById(R.id.tv_forget_password).setOnClickListener(clickListener);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_register).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_by_code:
                startActivityForResult(new Intent(this, LoginByCodeActivity.class), LOGIN_BY_CODE);
                break;
            case R.id.tv_forget_password:
                RegisterActivity.actionStart(this, 1);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                RegisterActivity.actionStart(this, 0);
                break;
        }
    }


    /**
     * An empty phone number or password returns silently with no message. The password is hashed
     * with MD5Tools before the call, so the plain text is never passed to the service.
     */
    private void login() {
        String phoneNum = etPhoneNum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        getData(Api.getDefaultService().login(phoneNum, MD5Tools.getMD5(password)), new RxObserver<BaseEntity<LoginBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<LoginBean> response) {
                // The user info is cached before RESULT_OK is set, so the caller can read it when
                // it handles the result.
                CacheData.setInfoBean(response.getData().getUserinfo());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginByCodeActivity has already cached the user, so this screen only needs to close.
        if (requestCode == LOGIN_BY_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
