// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public abstract class MessageBaseHolder extends RecyclerView.ViewHolder {
    public View rootView;
    protected MessageLayout layout;

    public MessageBaseHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public abstract void layoutViews(MessageInfo msg, int position);

    /** Picks the holder for a row type. */
    public static class Factory {
        public static MessageBaseHolder getInstance(ViewGroup parent, MessageLayout layout, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            MessageBaseHolder holder;
            switch (viewType) {
                case MessageInfo.MSG_TYPE_TEXT:
                case MessageInfo.MSG_TYPE_CUSTOM:
                    holder = new MessageTextHolder(inflater.inflate(R.layout.tuikit_message_item, parent, false));
                    break;
                case MessageInfo.MSG_TYPE_AUDIO:
                    holder = new MessageAudioHolder(inflater.inflate(R.layout.tuikit_message_item, parent, false));
                    break;
                case MessageInfo.MSG_TYPE_LOCATION:
                    holder = new MessageLocationHolder(inflater.inflate(R.layout.tuikit_message_item, parent, false));
                    break;
                default:
                    holder = new MessageTipsHolder(inflater.inflate(R.layout.tuikit_message_tips, parent, false));
                    break;
            }
            holder.layout = layout;
            return holder;
        }
    }
}
