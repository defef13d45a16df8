/*
 * Gives every screen a shared setup in onCreate: it registers the activity with BaseApplication,
 * drops the window title, applies ScreenFitUtil's density, inflates the subclass layout, colors
 * the status bar and builds a debounced clickListener that routes taps to onCheckDoubleClick. It
 * then wires an optional back button and title view and finally calls initData, so subclasses
 * supply exactly two abstract methods. getData runs a request on the io scheduler, delivers it on
 * the main thread and binds it to the activity lifecycle. updateImg is an empty hook that
 * subclasses override to receive a picked image file.
 */
package com.belrerix.ebook.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrerix.ebook.BaseApplication;
import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CheckDoubleClickListener;
import com.belrerix.ebook.utils.OnCheckDoubleClick;
import com.belrerix.ebook.utils.ScreenFitUtil;
import com.githang.statusbar.StatusBarCompat;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Description: 所有Activity的基类
 */
public abstract class BaseActivity<T> extends RxFragmentActivity implements OnCheckDoubleClick {

    /**
     * Evaluated on the runtime subclass, so each screen logs under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    //防抖点击屏障相当于v.setOnClickListener(CheckDoubleClickListener(onCheckDoubleClick(v))
    protected CheckDoubleClickListener clickListener;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so the application's list holds only live
        // activities.
        BaseApplication.getInstance().addActivity(this);
        // Android requires window features to be requested before setContentView, which runs two
        // steps later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called before setContentView so the layout is inflated after the density change.
        ScreenFitUtil.setCustomDensity(this, getApplication());
        setContentView(getLayoutId());
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.theme_color), true);
        clickListener = new CheckDoubleClickListener(this);
        try {
            // A layout without iv_back makes findViewById return null and throws here; the catch
            // also skips the tv_title lookup, leaving tvTitle null so initTitle does nothing.
            findViewById(R.id.iv_back).setOnClickListener(new CheckDoubleClickListener(v -> finish()));
            tvTitle = findViewById(R.id.tv_title);

        } catch (Exception e) {
            Log.e(TAG, "控件不存在！！！");
        }
        // Runs last so subclasses find the content view, clickListener and title view ready.
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected void initTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 当被点击后调用此方法
     */
    @Override
    public void onCheckDoubleClick(View v) {

    }

    /**
     * 获取网络数据
     *
     * @param observable 相应实体
     */
    public void getData(final Observable<BaseEntity<T>> observable, final RxObserver<BaseEntity<T>> observer) {
        // bindToLifecycle ends the subscription at the matching lifecycle event, so observer
        // callbacks do not outlive the screen.
        observable.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }


    /**
     * 上传图片回调
     */
    public void updateImg(File imgFile) {

    }
}
