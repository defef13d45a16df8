// A small working replacement for the XRefreshView library (not served by any registry reached here):
// pull-down refresh through SwipeRefreshLayout, load-more when the RecyclerView child reaches its end.
package com.andview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-down shows the platform spinner, unlike XRefreshView, which draws its own header view above
 * the content.
 */
public class XRefreshView extends SwipeRefreshLayout {
    private XRefreshViewListener listener;
    private boolean pullLoadEnable = true;
    private boolean loading;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefresh(true);
            }
        });
    }

    // The RecyclerView from XML arrives here; it gets the load-more scroll listener.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)
                            && pullLoadEnable && !loading && listener != null) {
                        loading = true;
                        listener.onLoadMore(false);
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh(false);
        }
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    /**
     * This only clears the busy flag, because no footer view exists here, unlike XRefreshView,
     * which shows and settles a footer.
     */
    public void stopLoadMore() {
        loading = false;
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
