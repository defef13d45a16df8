/*
 * Base fragment that runs a network request off the main thread and hands its result to a callback
 * on the main thread, with the subscription tied to the fragment's lifecycle.
 */
package com.belrerix.ebook.fragment;

import android.annotation.SuppressLint;

import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.network.RxObserver;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * @Description: fragment基类
 */

public class BaseFragment<T> extends RxFragment {

    /**
     * bindToLifecycle is composed first so the stream ends at the matching teardown event; the
     * value returned by subscribeWith is not kept, which is why the warning is suppressed.
     */
    @SuppressLint("CheckResult")
    public void getData(Observable<BaseEntity<T>> request, RxObserver<BaseEntity<T>> callback) {
        request.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callback);
    }
}
