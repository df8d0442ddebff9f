/*
 * Shows a history list in which each row has an introduction, a signed amount and a time. New
 * pages are appended with loadMore, which mutates the list passed in and refreshes every row.
 */
package com.fenrebex.timestory.adapter;

import android.database.DataSetObservable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.MeiLiHistory;

import java.util.Collection;
import java.util.List;

public class MeiLiHistoryAdapter extends RecyclerView.Adapter<MeiLiHistoryAdapter.MeiLiHistoryHolder> {

    private List<MeiLiHistory> list;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();


    public MeiLiHistoryAdapter(List<MeiLiHistory> list ) {
        this.list = list;
    }


    @Override
    public MeiLiHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meili_history, parent, false);
        return new MeiLiHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(MeiLiHistoryHolder holder, int position) {
        holder.tv1.setText( list.get(position).getIntroduction());
        // A getGetOrPay() of 0 gives a plus sign and any other value gives a minus. For example,
        // num 5 with 0 shows "+5", and with 1 it shows "-5".
        holder.tv2.setText(list.get(position).getGetOrPay()==0
                ?"+"+list.get(position).getNum()
                :"-"+list.get(position).getNum());
        // The time is shown exactly as String.valueOf renders it, without date formatting.
        holder.tv3.setText(String.valueOf(list.get(position).getTime()));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class MeiLiHistoryHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;

        public MeiLiHistoryHolder(View view) {
            super(view);
            tv1=(TextView) view.findViewById(R.id.tv_1);
            tv2=(TextView) view.findViewById(R.id.tv_2);
            tv3=(TextView) view.findViewById(R.id.tv_3);
        }
    }

    /**
     * Adds the whole collection to the end of the shared list. It then calls notifyDataSetChanged,
     * which rebinds all rows, and fires the private observable.
     */
    public MeiLiHistoryAdapter loadMore(Collection<MeiLiHistory> collection) {
        list.addAll(collection);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
