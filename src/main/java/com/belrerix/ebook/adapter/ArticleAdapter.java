/*
 * RecyclerView adapter that binds each article's image and title into a row. Each holder registers
 * the adapter itself as its row's click listener, so onClick serves every row and forwards the
 * tapped position to the OnItemClickListener set from outside.
 */
package com.belrerix.ebook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.MainBean;
import com.belrerix.ebook.listener.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Article rows. As in BookListAdapter, the adapter is the click listener and each row's position
 * travels through its view tag.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> implements View.OnClickListener {

	private List<MainBean.HotAchivesBean> list;
	private Context mContext;
	private OnItemClickListener onItemClickListener;

	public ArticleAdapter(List<MainBean.HotAchivesBean> list) {
		this.list = list;
	}

	@NonNull
	@Override
	public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Kept from the parent so onBindViewHolder can hand it to Glide; binding relies on a
		// holder having been created first.
		mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_article, parent, false);
		return new ArticleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
		// Set on every bind, because a recycled row moves to a new position and its tag must
		// follow it.
		holder.itemView.setTag(position);
		MainBean.HotAchivesBean bean = list.get(position);
		Glide.with(mContext).load(bean.getImage()).into(holder.ivArticle);
		holder.tvTitle.setText(bean.getTitle());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	class ArticleViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivArticle;
		private TextView tvTitle;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			ivArticle = itemView.findViewById(R.id.iv_article);
			tvTitle = itemView.findViewById(R.id.tv_article_title);
			itemView.setOnClickListener(ArticleAdapter.this);
		}
	}
}
