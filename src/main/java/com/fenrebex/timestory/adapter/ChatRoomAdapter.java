/*
 * Adapter for a list of strings that inflates the voice-room item layout for each entry. Binding
 * changes nothing, so every row shows that layout exactly as inflated. The holder declares view
 * fields but only passes the view to its superclass. loadMore appends strings to the shared list
 * and notifies both the RecyclerView and a private DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;

import java.util.Collection;
import java.util.List;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomHolder> {

    private Context mContext;
    private String accessToken;
    private List<String> list;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public ChatRoomAdapter(Context context, String token, List<String> list) {
        this.list = list;
        this.mContext = context;
        this.accessToken = token;
    }

    @Override
    public ChatRoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cp_2, parent, false);
        return new ChatRoomHolder(view);
    }

    /**
     * Leaves the inflated row unchanged; the position and list content are not read.
     */
    @Override
    public void onBindViewHolder(final ChatRoomHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ChatRoomHolder extends RecyclerView.ViewHolder {
        LinearLayout llL, llR, llM;
        TextView tvNickNameL, tvNickNameR;

        public ChatRoomHolder(View v) {
            super(v);
        }
    }

    /**
     * Mutates the caller's list in place, then refreshes the RecyclerView and notifies the private
     * observable; returns this for chaining.
     */
    public ChatRoomAdapter loadMore(final Collection<String> c) {
        list.addAll(c);
        this.notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
