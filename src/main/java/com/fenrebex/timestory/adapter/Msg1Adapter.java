/*
 * Lists plain string entries as rows that each have a label and a message button. The label shows
 * a fixed prefix followed by the string. The button opens ChatActivity and passes the raw string,
 * without the prefix, as the "nickName" extra. More entries are appended through loadMore, which
 * mutates the list passed in.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.chat.ChatActivity;

import java.util.Collection;
import java.util.List;

public class Msg1Adapter extends RecyclerView.Adapter<Msg1Adapter.Msg1Holder> {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context mContext;
    /**
     * Entries are raw strings that serve both as the displayed name and as the chat target.
     */
    private List<String> list;
    private String accessToken;

    public Msg1Adapter(Context mContext, String accessToken,List<String> list) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
    }

    @Override
    public Msg1Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg1, parent, false);
        return new Msg1Holder(view);
    }

    @Override
    public void onBindViewHolder(Msg1Holder holder, final int position) {
        // The prefix is for display only. The chat extra on the next line is list.get(position)
        // alone.
        holder.tvNickName.setText("猥琐流"+list.get(position));
        holder.btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the bound position, so tapping row 3 always opens the chat
                // for the string at index 3.
                mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("nickName",list.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Msg1Holder extends RecyclerView.ViewHolder {
        TextView tvNickName;
        Button btnMsg;

        public Msg1Holder(View view) {
            super(view);
            tvNickName = (TextView) view.findViewById(R.id.tv_nickName);
            btnMsg = (Button) view.findViewById(R.id.btn_msg1);
        }
    }

    /**
     * Appends in order and rebinds every row through notifyDataSetChanged, then fires the private
     * observable. It returns this for chaining.
     */
    public Msg1Adapter loadMore(Collection<String> collection) {
        list.addAll(collection);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
