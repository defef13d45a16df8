/*
 * Lists account records, one row per entry with its type label, signed amount, memo, time and
 * payment type. A type of "out" marks spending and gets a minus sign. Every other type value, null
 * included, is shown as a top-up with a plus sign. Unlike the other list adapters here, rows have
 * no click handling.
 */
package com.belrerix.ebook.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

	private List<MessageBean.AmoutListBean> list;

	public MessageAdapter(List<MessageBean.AmoutListBean> list) {
		this.list = list;
	}

	@NonNull
	@Override
	public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the row layout params from the parent
		// without adding it, since RecyclerView adds the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_message, parent, false);
		return new MessageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
		MessageBean.AmoutListBean bean = list.get(position);
		// Calling equals on the constant keeps a null type from throwing and sends it to the else
		// branch.
		if ("out".equals(bean.getType())) {
			holder.tvMessageType.setText("消费记录");
			// The amount is appended as returned, with no formatting or rounding.
			holder.tvCount.setText("-￥" + bean.getAmount());
		} else {
			holder.tvMessageType.setText("充值记录");
			holder.tvCount.setText("+￥" + bean.getAmount());
		}
		holder.tvContent.setText(bean.getMemo());
		holder.tvTime.setText(bean.getTime());
		holder.tvPayType.setText(bean.getPay_type());
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	class MessageViewHolder extends RecyclerView.ViewHolder {

		TextView tvMessageType;
		TextView tvContent;
		TextView tvCount;
		TextView tvTime;
		TextView tvPayType;

		public MessageViewHolder(View view) {
			super(view);
			tvMessageType = view.findViewById(R.id.tv_message_type);
			tvContent = view.findViewById(R.id.tv_message);
			tvCount = view.findViewById(R.id.tv_message_num);
			tvTime = view.findViewById(R.id.tv_message_time);
			tvPayType = view.findViewById(R.id.tv_message_pay_type);
		}
	}
}
