/*
 * Pages through a list of integer ids that Glide loads into a full-size ImageView per page, adding
 * each view to the pager's container. The ImageView itself is the page key: isViewFromObject
 * compares it by identity and destroyItem removes it again.
 */
package com.belrerix.ebook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class GuideAdapter extends PagerAdapter {

	private List<Integer> list;

	private Context context;

	public GuideAdapter(List<Integer> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// The identity test holds because instantiateItem returns the same view it adds to the
		// container.
		return view == object;
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
		));
		// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(context).load(list.get(position)).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}
}
