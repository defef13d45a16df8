// A small working replacement for the Banner library (not served by any registry reached here):
// a ViewPager of images that turns its pages on a timer. No indicator is drawn.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final long DELAY = 3000;

    private final ViewPager viewPager;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private List<?> images = new ArrayList<>();

    // Moves to the next page, back to the first after the last.
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                // Going from last to first scrolls back across every page, unlike the library's
                // banner, which pads the ends for a seamless loop.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, DELAY);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // No indicator is drawn, so its position is not kept.
    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    // One page per image, each filled through the loader.
    public Banner start() {
        // Auto play does not begin here, unlike the library's start(), which starts it by default,
        // so call startAutoPlay.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                });
                container.addView(imageView);
                imageLoader.displayImage(getContext(), images.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    public void startAutoPlay() {
        removeCallbacks(task);
        postDelayed(task, DELAY);
    }

    public void stopAutoPlay() {
        removeCallbacks(task);
    }
}
