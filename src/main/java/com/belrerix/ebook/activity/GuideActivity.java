/*
 * Shows a swipeable guide of three images and reveals an enter button only on the last page. The
 * page listener hides the button again when the user swipes back, and tapping it starts
 * MainActivity and closes the guide.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    @Override
    protected void initData() {
        // The order of this list is the page order, and its size decides which page counts as the
        // last.
        List<Integer> imgRes = new ArrayList<>();
        imgRes.add(R.drawable.img_lead_1);
        imgRes.add(R.drawable.img_lead_2);
        imgRes.add(R.drawable.img_lead_3);
        TextView tvComeIn = findViewById(R.id.tv_come_in);
        ViewPager viewPager = findViewById(R.id.vp_guide);
        viewPager.setAdapter(new GuideAdapter(imgRes, this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images, the last page is position 2.
                if (position == imgRes.size() - 1) {
                    // Visibility is changed only when it differs, so repeated selections of the
                    // same page do nothing.
                    if (tvComeIn.getVisibility() == View.GONE) {
                        tvComeIn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position < imgRes.size() - 1) {
                        if (tvComeIn.getVisibility() == View.VISIBLE) {
                            tvComeIn.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvComeIn.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing the guide means Back from MainActivity does not return to it.
            finish();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }
}
