/*
 * Mirrors the book's data.json: chapters, each with a name, a start page, an audio path and its
 * pages. Each page has an image, a width and height, and a list of clips. A clip has float start
 * and end values, a title and a rectangle given by left, top, right and bottom. Every field is
 * read-only except the two ratios on a clip.
 */
package com.belrerix.ebook.bean;

import java.util.List;

/**
 * 教材目录 data.json：路径相对于 DownLoadUtils.SAVE_PATH
 */
public class BookBean {
    /**
     * Null when the JSON has no chapters key.
     */
    private List<ChaptersBean> chapters;

    public List<ChaptersBean> getChapters() {
        return chapters;
    }

    public static class ChaptersBean {
        private String name;
        /**
         * Named exactly like its JSON key, as the other underscore fields are, so Gson matches it
         * without an annotation.
         */
        private int start_page;
        private String mp3;
        private List<PagesBean> pages;

        public String getName() {
            return name;
        }

        public int getStart_page() {
            return start_page;
        }

        public String getMp3() {
            return mp3;
        }

        public List<PagesBean> getPages() {
            return pages;
        }

        public static class PagesBean {
            private String img;
            private int width;
            private int height;
            private List<Mp3ListBean> mp3_list;

            public String getImg() {
                return img;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public List<Mp3ListBean> getMp3_list() {
                return mp3_list;
            }

            public static class Mp3ListBean {
                private float start;
                private float end;
                private String n_title;
                private int left;
                private int top;
                private int right;
                private int bottom;
                /**
                 * These two fields have setters and no getters here, so code holding a clip can
                 * store values on it after parsing.
                 */
                private float widthRatio;
                private float heightRatio;

                public float getStart() {
                    return start;
                }

                public float getEnd() {
                    return end;
                }

                public String getN_title() {
                    return n_title;
                }

                public int getLeft() {
                    return left;
                }

                public int getTop() {
                    return top;
                }

                public int getRight() {
                    return right;
                }

                public int getBottom() {
                    return bottom;
                }

                public void setWidthRatio(float widthRatio) {
                    this.widthRatio = widthRatio;
                }

                public void setHeightRatio(float heightRatio) {
                    this.heightRatio = heightRatio;
                }
            }
        }
    }
}
