/*
 * Base observer for API calls. onStart may show a progress dialog; onNext sends a BaseEntity whose
 * code is not 1 to onError(String) and sends everything else to onSuccess. onError(Throwable) and
 * onComplete close the dialog. Subclasses implement onSuccess and may override onError(String),
 * which shows a toast by default.
 */
package com.belrerix.ebook.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.utils.ToastUtil;

import java.io.IOException;

import io.reactivex.observers.DisposableObserver;

/**
 * 网络请求回调：code为1交给onSuccess，其余交给onError(msg)
 */
public abstract class RxObserver<T> extends DisposableObserver<T> {
    private final Context context;
    private final boolean showLoading;
    private ProgressDialog dialog;

    public RxObserver(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    @Override
    protected void onStart() {
        // Only a live Activity can host the dialog; with any other context, or a finishing
        // activity, the request runs without one.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseEntity && ((BaseEntity) t).getCode() != 1) {
            onError(((BaseEntity) t).getMsg());
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        e.printStackTrace();
        // IOExceptions, such as a lost connection, get a fixed message; other errors pass on their
        // own message.
        onError(e instanceof IOException ? "网络连接失败" : e.getMessage());
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }

    public abstract void onSuccess(T t);

    public void onError(String msg) {
        ToastUtil.showToast(msg, Toast.LENGTH_SHORT);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
