/*
 * Home page reply data: banner_list items carry an image and a URL, while hot_achives items add a
 * title and feed ArticleAdapter. Field names follow the JSON keys exactly, because Gson maps by
 * field name and a renamed field would stay null.
 */
package com.belrerix.ebook.bean;

import java.util.List;

public class MainBean {
    private List<BannerListBean> banner_list;
    private List<HotAchivesBean> hot_achives;

    public List<BannerListBean> getBanner_list() {
        return banner_list;
    }

    public List<HotAchivesBean> getHot_achives() {
        return hot_achives;
    }

    public static class BannerListBean {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class HotAchivesBean {
        private String title;
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
