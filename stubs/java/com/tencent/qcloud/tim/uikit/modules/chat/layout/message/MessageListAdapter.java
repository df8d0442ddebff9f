// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/** Rows of a MessageLayout; the row type is the message type (a revoked message shows as a tip). */
public class MessageListAdapter extends RecyclerView.Adapter<MessageBaseHolder> {
    final List<MessageInfo> data = new ArrayList<>();
    private final MessageLayout layout;

    MessageListAdapter(MessageLayout layout) {
        this.layout = layout;
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo m = data.get(position);
        return m.getStatus() == MessageInfo.MSG_STATUS_REVOKE ? MessageInfo.MSG_STATUS_REVOKE : m.getMsgType();
    }

    @Override
    public MessageBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MessageBaseHolder.Factory.getInstance(parent, layout, viewType);
    }

    @Override
    public void onBindViewHolder(MessageBaseHolder holder, int position) {
        holder.layoutViews(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
