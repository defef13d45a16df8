/*
 * Home screen fragment that builds a banner carousel and a hot-article list, then fills both from
 * one home-data request. The backing lists are created once in the constructor, while the views
 * and adapter are rebuilt in onCreateView, so the click handlers read the same list objects that
 * the request later refills. Banner auto-play starts in onStart and stops in onStop. Two text
 * links open the book list screen and the hot-article screen.
 */
package com.belrerix.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.activity.BookListActivity;
import com.belrerix.ebook.activity.HotArticleActivity;
import com.belrerix.ebook.activity.WebViewActivity;
import com.belrerix.ebook.adapter.ArticleAdapter;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.MainBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 首页
 */

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Banner image sources; index i here and index i in bnUrls come from the same banner entry, so
     * a click position maps to that entry's page URL.
     */
    private List<String> imgs;
    private List<String> bnUrls;
    private Banner banner;
    private RecyclerView rlvArticle;
    /**
     * Passed to ArticleAdapter and read by position in the item click handler; it is refilled in
     * place, never reassigned.
     */
    private List<MainBean.HotAchivesBean> articles;
    private ArticleAdapter adapter;

    public MainFragment() {
        super();
        imgs = new ArrayList<>();
        bnUrls = new ArrayList<>();
        articles = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View v = inflater.inflate(R.layout.fragment_main, null);

        banner = v.findViewById(R.id.bn_main);
        banner.setIndicatorGravity(7);   //设置指示器位置
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });        //设置图片加载器
        // position indexes bnUrls, which is filled in step with the images given to setImages.
        banner.setOnBannerListener(position -> {
            WebViewActivity.actionStart(getContext(), bnUrls.get(position));
        });    //设置图片点击事件

        rlvArticle = v.findViewById(R.id.rlv_article);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rlvArticle.setLayoutManager(llm);
        // Nested scrolling is off, so the list does not pass its scrolls to a nested-scrolling
        // parent.
        rlvArticle.setNestedScrollingEnabled(false);
        adapter = new ArticleAdapter(articles);
        adapter.setOnItemClickListener((itemView, position) -> {
            String url = articles.get(position).getUrl();
            WebViewActivity.actionStart(getActivity(), url);
        });
        rlvArticle.setAdapter(adapter);

        v.findViewById(R.id.iv_back).setVisibility(View.GONE);
        v.findViewById(R.id.tv_more_article).setOnClickListener(this);

        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText("首页");

        v.findViewById(R.id.tv_book_read).setOnClickListener(this);

        // Sent once each time the view is created; getData subscribes on an IO thread and runs
        // onSuccess on the main thread, bound to this fragment's lifecycle.
        getData(Api.getDefaultService().mainInfo(),
                new RxObserver<BaseEntity<MainBean>>(getContext(), true) {
                    @Override
                    public void onSuccess(BaseEntity<MainBean> entity) {
                        // The lists outlive the view, so a view made anew replaces their content.
                        imgs.clear();
                        bnUrls.clear();
                        // For example, two banner entries give imgs [img0, img1] and bnUrls [url0,
                        // url1], so a click on position 1 opens url1.
                        for (MainBean.BannerListBean bn : entity.getData().getBanner_list()) {
                            imgs.add(bn.getImage());
                            bnUrls.add(bn.getUrl());
                        }
                        banner.setImages(imgs);
                        banner.start();

                        List<MainBean.HotAchivesBean> hotAchive = entity.getData().getHot_achives();
                        // A null article list leaves the earlier articles on screen instead of
                        // clearing them.
                        if (hotAchive != null) {
                            articles.clear();
                            articles.addAll(hotAchive);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        return v;
    }

    /**
     * Auto-play runs only while the fragment is started; this needs banner to have been set in
     * onCreateView first.
     */
    @Override
    public void onStart() {
        super.onStart();
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the start in onStart, so the banner does not keep cycling while the fragment
        // is stopped.
        banner.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_read:
                startActivity(new Intent(getActivity(), BookListActivity.class));
                break;
            case R.id.tv_more_article:
                startActivity(new Intent(getActivity(), HotArticleActivity.class));
                break;
        }
    }
}
