/*
 * ViewPager whose swiping can be turned off, and which can install a fade-and-zoom page
 * transition. While scrollable is false, onInterceptTouchEvent and onTouchEvent both return false,
 * so the pager neither takes touches from its pages nor consumes them, and pages change only from
 * code. The transition is installed only when setAnimate is called; the flag and the transformer
 * work independently of each other.
 */
package com.belrerix.ebook.wiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {
    private static final float min_scale = 0.75f;
    private boolean scrollable = true;

    public ScrollableViewPager(@NonNull Context context) {
        super(context);
    }

    public void setAnimate() {
        // The first argument true reverses the order in which pages are drawn.
        setPageTransformer(true, (page, position) -> {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1f) { // 滑出左边
                page.setAlpha(0f); // 透明度为0
            } else if (position <= 0f) { // 当前页和左面的页面切换的时候
                page.setAlpha(1f); // 透明度为1
                page.setTranslationX(0f);
                page.setScaleX(1f);   // x方向的缩小系数
                page.setScaleY(1f);   // y方向的缩小系数

            } else if (position <= 1f) { // 当前页和右面的页面的切换的时候
                // 效果为：当前页面转出，透明度变为0（消失），右边页面填充过来，
                // 大小由 scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position)) 从0.75开始改变（放大）
                page.setAlpha(1 - position);
                // Shifting by the negative of the page offset cancels the normal slide, so the
                // right page stays in place and only fades and grows. For position 0.5 and a 1000
                // px page: alpha 0.5, translationX -500, scale 0.75 + 0.25 * 0.5 = 0.875.
                page.setTranslationX(pageWidth * -position);
                float scaleFactor = min_scale + (1 - min_scale) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else { // 滑出右边
                page.setAlpha(0f);
            }
        });
    }

    public ScrollableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }


    public boolean isCanScrollable() {
        return scrollable;
    }

    public void setCanScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
