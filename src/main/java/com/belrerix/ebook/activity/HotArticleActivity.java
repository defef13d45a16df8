/*
 * Shows hot articles in a vertical list ten at a time, with pull-to-refresh and load-more. Both
 * gestures go through getArticles, and the refresh path first resets page to 1 and turns load-more
 * back on. In the response, page 1 means replace the list and stop the refresh indicator, while
 * any later page means append and stop the load-more indicator. page grows by one only on success,
 * so after an error the same page is requested again.
 */
package com.belrerix.ebook.activity;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.andview.refreshview.XRefreshView;
import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.ArticleAdapter;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.MainBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;

import java.util.ArrayList;
import java.util.List;

public class HotArticleActivity extends BaseActivity {

    private XRefreshView xRefreshView;
    private ArticleAdapter adapter;
    private List<MainBean.HotAchivesBean> list = new ArrayList<>();
    /**
     * Page to request next; 1 means the response replaces the list rather than adding to it.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.layout_xrefresh_recyclerview;
    }

    @Override
    protected void initData() {
        initTitle("热门文章");
        xRefreshView = findViewById(R.id.xrv);
        RecyclerView recyclerView = findViewById(R.id.rlv_list);
        //设置recyclerView左右内边距为10dp
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        recyclerView.setPadding(padding, 0, padding, 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ArticleAdapter(list);
        recyclerView.setAdapter(adapter);
        initXRefreshView();
        // The first load goes through onRefresh, which sets page to 1 before fetching.
        xRefreshView.startRefresh();
    }

    private void initXRefreshView() {
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                page = 1;
                // Turned back on because a previous short page may have disabled it.
                xRefreshView.setPullLoadEnable(true);
                getArticles();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getArticles();
            }
        });
    }

    private void getArticles() {
        // The page size 10 here must match the 10 used as the end-of-list threshold in onSuccess.
        getData(Api.getDefaultService().getHotArticle(page, 10),
                new RxObserver<BaseEntity<List<MainBean.HotAchivesBean>>>(this, true) {
                    @Override
                    public void onSuccess(BaseEntity<List<MainBean.HotAchivesBean>> baseEntity) {

                        List<MainBean.HotAchivesBean> datas = baseEntity.getData();

                        // page is checked before it is incremented, so this tells a refresh
                        // response from a load-more response.
                        if (page == 1) {
                            xRefreshView.stopRefresh();
                            list.clear();
                        } else {
                            xRefreshView.stopLoadMore();
                        }
                        page++;

                        // A null list still clears the list on page 1, adds nothing and leaves
                        // load-more enabled.
                        if (datas != null) {
                            list.addAll(datas);
                            // Example: a page returning 4 items is treated as the end and
                            // load-more is disabled.
                            if (datas.size() < 10) {
                                xRefreshView.setPullLoadEnable(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // page is not changed here, so the next attempt asks for the same page.
                        if (page == 1) {
                            xRefreshView.stopRefresh();
                        } else {
                            xRefreshView.stopLoadMore();
                        }
                    }
                });
    }
}
