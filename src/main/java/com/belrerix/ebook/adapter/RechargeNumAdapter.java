/*
 * RecyclerView adapter for recharge amounts that shows each RechargeBean's amount with a currency
 * suffix. The adapter never changes the check flags itself; a caller updates them and must refresh
 * the adapter before the new selection shows.
 */
package com.belrerix.ebook.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.RechargeBean;
import com.belrerix.ebook.listener.OnItemClickListener;

import java.util.List;

/**
 * Recharge amounts. The checked amount shows through the row's selected state; the position
 * travels through the row's view tag as in BookListAdapter.
 */
public class RechargeNumAdapter extends RecyclerView.Adapter<RechargeNumAdapter.RechargeViewHolder> implements View.OnClickListener {

	private List<RechargeBean> list;
	private OnItemClickListener onItemClickListener;

	public RechargeNumAdapter(List<RechargeBean> list) {
		this.list = list;
	}

	@NonNull
	@Override
	public RechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_recharge, parent, false);
		return new RechargeViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RechargeViewHolder holder, int position) {
		holder.itemView.setTag(position);
		RechargeBean bean = list.get(position);
		// num is an int, so amounts show without decimals, e.g. 50 becomes "50元".
		holder.tvNum.setText(bean.getNum() + "元");
		// Set on every bind, so a recycled row never keeps the selected look of the amount it
		// showed before.
		holder.tvNum.setSelected(bean.isCheck());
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

	class RechargeViewHolder extends RecyclerView.ViewHolder {

		private TextView tvNum;

		public RechargeViewHolder(View itemView) {
			super(itemView);
			tvNum = itemView.findViewById(R.id.tv_recharge_num);
			itemView.setOnClickListener(RechargeNumAdapter.this);
		}
	}
}
