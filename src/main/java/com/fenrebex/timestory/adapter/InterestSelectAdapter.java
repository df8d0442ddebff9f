/*
 * Shows the user's chosen interests as name labels, each backed by a shared mutable list. Tapping
 * a label does not change this adapter directly. It casts the adapter of the RecyclerView passed
 * in to InterestAdapter and calls its deleteMore with the tapped interest. addMore and deleteMore
 * mutate the list in place. Each then notifies the RecyclerView and fires the private
 * DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.database.DataSetObservable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.Interest;

import java.util.Iterator;
import java.util.List;

public class InterestSelectAdapter extends RecyclerView.Adapter<InterestSelectAdapter.InterestSelectHolder> {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private List<Interest> list;
    /**
     * This is a second list whose adapter must be an InterestAdapter, because the click handler
     * casts it without checking.
     */
    private RecyclerView recyclerView;

    public InterestSelectAdapter(List<Interest> list, RecyclerView recyclerView) {
        this.list = list;
        this.recyclerView = recyclerView;
    }


    @Override
    public InterestSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_select, parent, false);
        return new InterestSelectHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestSelectHolder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterestAdapter)recyclerView.getAdapter()).deleteMore(list.get(position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class InterestSelectHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public InterestSelectHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Appends without checking for duplicates, so adding the same interest twice shows it twice.
     * Returns this so calls can be chained.
     */
    public InterestSelectAdapter addMore(Interest interest) {
        list.add(interest);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Matches by name rather than by identity and removes every match, so a list of [A, B, A]
     * becomes [B] after deleteMore(A). It removes through the Iterator so the list can shrink
     * during the loop without a ConcurrentModificationException. A null name on a list entry
     * throws NullPointerException.
     */
    public InterestSelectAdapter deleteMore(Interest interest) {
        for (Iterator<Interest> iterator = list.iterator(); iterator.hasNext(); ) {
            Interest value = iterator.next();
            if (value.getName().equals(interest.getName())) {
                // 移除当前对象
                iterator.remove();

            }
        }
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Fires notifyChanged on this adapter's own DataSetObservable, which is separate from
     * RecyclerView's adapter observers.
     */
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
