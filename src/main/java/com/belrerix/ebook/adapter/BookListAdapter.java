/*
 * Shows a list of books in a RecyclerView, one row per bean with a cover image loaded by Glide,
 * download and click counts, and the title. Binding stores each row's position as the view's tag.
 * The adapter is the click listener for every row, so a click reads that tag and passes the row
 * view and position to the listener set through setOnItemClickListener. Clicks before a listener
 * is set are ignored.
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
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.listener.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookListViewHolder> implements View.OnClickListener {

	private List<BookListBean> list;
	/**
	 * Taken from the parent in onCreateViewHolder and reused by Glide in onBindViewHolder, so
	 * binding relies on a holder having been created first.
	 */
	private Context mContext;
	private OnItemClickListener onItemClickListener;

	public BookListAdapter(List<BookListBean> list) {
		this.list = list;
	}

	@NonNull
	@Override
	public BookListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_book, null);
		return new BookListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull BookListViewHolder holder, int position) {
		// The tag is rewritten on every bind, so a recycled row reports the position it now shows,
		// not the one it was created for.
		holder.itemView.setTag(position);
		BookListBean bean = list.get(position);
		Glide.with(mContext).load(bean.getThumb()).into(holder.ivBook);
		holder.tvDownloadNum.setText("下载量：" + bean.getDownload());
		holder.tvClickNum.setText("点击量：" + bean.getClick());
		holder.tvBookName.setText(bean.getTitle());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return list == null ? 0 : list.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			// The cast unboxes the Integer tag written in onBindViewHolder, which every row gets
			// before it can be shown and clicked.
			onItemClickListener.onItemClick(v, (int) v.getTag());
		}
	}

	class BookListViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivBook;

		private TextView tvClickNum;
		private TextView tvDownloadNum;
		private TextView tvBookName;

		public BookListViewHolder(View itemView) {
			super(itemView);
			ivBook = itemView.findViewById(R.id.iv_book);
			tvClickNum = itemView.findViewById(R.id.tv_click_num);
			tvDownloadNum = itemView.findViewById(R.id.tv_download_num);
			tvBookName = itemView.findViewById(R.id.tv_book_name);
			// Every holder registers the adapter itself, so the one onClick serves all rows.
			itemView.setOnClickListener(BookListAdapter.this);
		}
	}
}
