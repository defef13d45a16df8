/*
 * Lists a book's chapters, each row showing the chapter name and its start page. The land flag
 * passed at construction picks one of two row layouts for every row. As in the book list, binding
 * stores the position as the row's tag and the adapter handles every row click, passing the view
 * and that position to the registered listener if there is one.
 */
package com.belrerix.ebook.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BookBean;
import com.belrerix.ebook.listener.OnItemClickListener;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> implements View.OnClickListener {

	private List<BookBean.ChaptersBean> list;
	/**
	 * Fixed for the adapter's life; only the inflated layout differs, and both are read through
	 * the same two view ids.
	 */
	private boolean land;
	private OnItemClickListener onItemClickListener;

	public CatalogAdapter(List<BookBean.ChaptersBean> list, boolean land) {
		this.land = land;
		this.list = list;
	}

	@NonNull
	@Override
	public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		if (land) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_catalog_land, null);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_catalog, null);
		}
		return new CatalogViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
		holder.itemView.setTag(position);
		BookBean.ChaptersBean bean = list.get(position);
		holder.tvName.setText(bean.getName());
		// The start page is shown exactly as stored in the chapter bean, with no offset added.
		holder.tvPage.setText("第" + bean.getStart_page() + "页");
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			// The position comes from the tag written in onBindViewHolder, so it matches the row
			// as last bound.
			onItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	class CatalogViewHolder extends RecyclerView.ViewHolder {

		private TextView tvName;
		private TextView tvPage;

		public CatalogViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_catalog_name);
			tvPage = itemView.findViewById(R.id.tv_catalog_page);
			itemView.setOnClickListener(CatalogAdapter.this);
		}
	}
}
