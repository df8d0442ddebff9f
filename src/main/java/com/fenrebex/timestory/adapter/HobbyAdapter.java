/*
 * Lists hobby strings as single text rows, backed directly by the caller's list; loadMore appends
 * to that same list and notifies both the RecyclerView and a separate DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.database.DataSetObservable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;

import java.util.Collection;
import java.util.List;

public class HobbyAdapter extends RecyclerView.Adapter<HobbyAdapter.HobbyHolder> {

    private List<String> list;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public HobbyAdapter(List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public HobbyAdapter.HobbyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hobby, parent, false);
        return new HobbyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HobbyAdapter.HobbyHolder holder, int position) {
        holder.tv.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HobbyHolder extends RecyclerView.ViewHolder{

        TextView tv;

        public HobbyHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Mutates the caller's list in place, so the caller sees the added items too, and returns this
     * for chaining. An empty collection still triggers a full refresh.
     */
    public HobbyAdapter loadMore(Collection<String> moreList) {
        this.list.addAll(moreList);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Notifies only observers registered on this adapter's own DataSetObservable, which is
     * separate from the RecyclerView observer that notifyDataSetChanged reaches.
     */
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
