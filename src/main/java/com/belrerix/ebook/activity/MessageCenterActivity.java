/*
 * Paged message list in an XRefreshView. Pulling down resets page to 1, and load-more asks for the
 * next page of 10. Each page is appended to the messages list that the adapter displays. page
 * holds the next page to request and advances only on success, so a failed load retries the same
 * page. Load-more is turned off once a page returns fewer than 10 records.
 */
package com.belrerix.ebook.activity;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.MessageAdapter;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.MessageBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
    private MessageAdapter adapter;
    private XRefreshView xRefreshView;

    private int page = 1;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MessageBean.AmoutListBean> messages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.layout_xrefresh_recyclerview;
    }

    @Override
    protected void initData() {
        initTitle("消息中心");
        xRefreshView = findViewById(R.id.xrv);
        RecyclerView recyclerView = findViewById(R.id.rlv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MessageAdapter(messages);
        recyclerView.setAdapter(adapter);

        initXRefreshView();

        // Starts the first load through the listener, so initXRefreshView must run before this.
        xRefreshView.startRefresh();
    }

    private void initXRefreshView() {
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                page = 1;
                // Load-more is re-enabled because an earlier short page may have turned it off.
                xRefreshView.setPullLoadEnable(true);
                getMessages();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getMessages();
            }
        });
    }

    private void getMessages() {
        getData(Api.getDefaultService().getMessage(page, 10), new RxObserver<BaseEntity<MessageBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<MessageBean> response) {
                MessageBean message = response.getData();
                // page 1 marks a refresh response. The old items are cleared only when new data
                // arrives, so the list stays filled while the request is in flight.
                if (page == 1) {
                    xRefreshView.stopRefresh();
                    messages.clear();
                } else {
                    xRefreshView.stopLoadMore();
                }
                page++;
                List<MessageBean.AmoutListBean> records = message.getAmout_list();
                if (records != null) {
                    messages.addAll(records);
                    // For example, 10 records keep load-more on and 7 turn it off. A null list
                    // adds nothing but still advances page and leaves load-more on.
                    if (records.size() < 10) {
                        xRefreshView.setPullLoadEnable(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // page is not advanced on error, so the same test picks which indicator to stop.
                if (page == 1) {
                    xRefreshView.stopRefresh();
                } else {
                    xRefreshView.stopLoadMore();
                }
            }
        });
    }
}
