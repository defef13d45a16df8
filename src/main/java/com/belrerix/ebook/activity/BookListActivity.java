/*
 * Shows a three-column grid of textbooks loaded page by page and opens a tapped book in
 * PageActivity. Opening asks for storage read permission, then chooses between an already
 * extracted folder, unzipping a cached zip and downloading the zip with a progress dialog. The
 * tapped item is kept in bean, which the permission callback, the download listener and
 * onActivityResult all read. Download listener callbacks update views only through runOnUiThread.
 * page starts at 1 and advances after each successful list response.
 */
package com.belrerix.ebook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.BookListAdapter;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.DownLoadUtils;
import com.belrerix.ebook.utils.ToastUtil;
import com.belrerix.ebook.utils.ZipUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity {

    private XRefreshView xRefreshView;
    /**
     * Next page to request; it moves forward only on success, so a failed load-more asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * Also the end-of-list test: a page with fewer items than this disables load-more.
     */
    private int pageSize = 10;
    private BookListAdapter adapter;
    private List<BookListBean> listBeans = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.layout_xrefresh_recyclerview;
    }

    Dialog dialog;
    TextView tvPercent;

    @Override
    protected void initData() {
        // Not cancelable, so the progress dialog stays until the download and unzip finish or fail.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_download);
        dialog.setCancelable(false);
        tvPercent = dialog.findViewById(R.id.tv_percent);
        initTitle("教材点读");
        xRefreshView = findViewById(R.id.xrv);
        // Pull-to-refresh is off and the list is never cleared, so pages only accumulate through
        // load-more.
        xRefreshView.setPullRefreshEnable(false);
        RecyclerView recyclerView = findViewById(R.id.rlv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new BookListAdapter(listBeans);
        recyclerView.setAdapter(adapter);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                getBookList();
            }
        });
        getBookList();
        //教材详情
        adapter.setOnItemClickListener((view, position) -> {
            // Saved in a field because the permission and download callbacks run later; a second
            // tap before they finish replaces it.
            bean = listBeans.get(position);
            // Without a dir_name there is no local folder or zip name to build, so the book is not
            // opened.
            if (TextUtils.isEmpty(bean.getDir_name())) {
                ToastUtil.showToast("教材信息不存在", Toast.LENGTH_SHORT);
                return;
            }
            loadBook();

        });
    }

    BookListBean bean;

    /**
     * 加载本地教材
     */
    private void loadBook() {
        AndPermission.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(permissions -> {
                    String url = bean.getZip();
                    // Both paths come from dir_name: for "abc" they are SAVE_PATH/abc.zip and the
                    // folder SAVE_PATH/abc.
                    File zipFile = new File(DownLoadUtils.SAVE_PATH + File.separator + bean.getDir_name() + ".zip");
                    File file = new File(DownLoadUtils.SAVE_PATH + File.separator + bean.getDir_name());
                    // Open order: an existing extracted folder that holds data.json first, then
                    // unzip a cached zip, and download only when neither is usable.
                    if (file.exists() && file.isDirectory() && new File(file, "data.json").exists()) {
                        PageActivity.actionStart(this, file.getAbsolutePath(), bean);
                        return;
                    }
                    // A zero-length zip is treated as missing and downloaded again.
                    if (!zipFile.exists() || zipFile.length() <= 0) {
                        //如果文件不存在则下载
                        downloadBook(url, file);
                        return;
                    }
                    //文件存在，得先解压
                    try {
                        ZipUtils.unzip(zipFile.getAbsolutePath(), file.getAbsolutePath());
                        PageActivity.actionStart(this, file.getAbsolutePath(), bean);
                    } catch (IOException e) {
                        // If the cached zip cannot be extracted, the book is downloaded again
                        // instead.
                        downloadBook(url, file);
                        e.printStackTrace();
                    }
                })
                .onDenied(permissions -> {

                })
                .start();
    }

    private void downloadBook(String url, File file) {
        // Drives the progress dialog from the listener; each callback posts its view changes to
        // the UI thread.
        DownLoadUtils.getInstance().downloadFile(url, new DownLoadUtils.DownloadListener() {
            @Override
            public void onStart() {
                runOnUiThread(() -> {
                    tvPercent.setText("0%");
                    dialog.show();
                });
            }

            @Override
            public void onProgress(int i) {
                runOnUiThread(() -> {
                    // The listener's value is shown as a percentage, so 42 displays as "42%".
                    tvPercent.setText(i + "%");
                });
            }

            @Override
            public void onFinish(String path) {
                try {
                    // Extracts the file at the path the listener reports, not zipFile, into the
                    // book folder; this runs on the listener's thread before anything is posted to
                    // the UI.
                    ZipUtils.unzip(path, file.getAbsolutePath());
                    //解压完成
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        // Opens whatever bean holds when extraction ends.
                        PageActivity.actionStart(BookListActivity.this, file.getAbsolutePath(), bean);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        ToastUtil.showToast("教材解压失败", Toast.LENGTH_SHORT);
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    ToastUtil.showToast(msg, Toast.LENGTH_SHORT);
                });
            }
        });
    }

    /**
     * 获取教材列表
     */
    private void getBookList() {
        getData(Api.getDefaultService().getBookList(page, pageSize, "download", "desc"), new RxObserver<BaseEntity<List<BookListBean>>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<List<BookListBean>> baseEntity) {
                // Advanced before the size check, so after page 1 succeeds the next load-more
                // requests page 2.
                page++;
                xRefreshView.stopLoadMore();
                List<BookListBean> list = baseEntity.getData();
                // Example: a page returning 7 of 10 items is treated as the last one and load-more
                // is turned off.
                if (list.size() < pageSize) {
                    xRefreshView.setPullLoadEnable(false);
                }
                listBeans.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the last tapped book as bought in memory when a READ_BOOK request returns
        // RESULT_OK.
        if (requestCode == READ_BOOK && resultCode == Activity.RESULT_OK) {
            bean.setHad_buy(1);
        }
    }

    /**
     * Request code compared in onActivityResult.
     */
    public static final int READ_BOOK = 100;
}
