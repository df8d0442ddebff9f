/*
 * Shows each InterestNavigation entry's name as a clickable label. Tapping a label scrolls the
 * RecyclerView given to the constructor to the index stored in that entry, using a smooth scroll.
 * The visible list and the scroll target are separate, so the row's own position and the entry's
 * stored position need not match.
 */
package com.fenrebex.timestory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.InterestNavigation;
import com.fenrebex.timestory.utils.NewStaggeredGridLayoutManager;

import java.util.List;

public class InterestNavigationAdapter extends RecyclerView.Adapter<InterestNavigationAdapter.InterestNavigationHolder> {

    private List<InterestNavigation> list;
    /**
     * This is the list that gets scrolled. Its layout manager must be a
     * NewStaggeredGridLayoutManager, or the click handler throws ClassCastException at the cast.
     */
    private RecyclerView recyclerView;

    public InterestNavigationAdapter(List<InterestNavigation> list, RecyclerView recyclerView) {
        this.list = list;
        this.recyclerView = recyclerView;
    }


    @Override
    public InterestNavigationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_navigation, parent, false);
        return new InterestNavigationHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestNavigationHolder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());
        // The listener captures the bound position and reads that entry's getPosition() as the
        // target index. For example, an entry at row 2 holding position 15 scrolls the target list
        // to item 15.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NewStaggeredGridLayoutManager)recyclerView.getLayoutManager()).smoothScrollToPosition(recyclerView,list.get(position).getPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class InterestNavigationHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public InterestNavigationHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

}
