/*
 * Declares a RecyclerView adapter for a reading-history list, paired with a nested view holder
 * that only hands its item view to the base class. It reports zero items, so RecyclerView never
 * asks it to create or bind a holder.
 */
package com.belrerix.ebook.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ReadHistoryAdapter extends RecyclerView.Adapter<ReadHistoryAdapter.HistoryViewHolder> {

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
