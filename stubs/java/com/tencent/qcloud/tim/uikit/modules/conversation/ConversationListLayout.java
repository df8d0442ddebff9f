// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rows of the conversation list: face, title, last message, time and unread count. */
public class ConversationListLayout extends RecyclerView {
    private final List<ConversationInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo info);
    }

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<Row>() {
            @Override
            public Row onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.tuikit_conversation_item, parent, false));
            }

            @Override
            public void onBindViewHolder(Row row, int position) {
                row.bind(data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setData(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    class Row extends ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView last;
        final TextView time;
        final TextView unread;

        Row(View v) {
            super(v);
            icon = v.findViewById(R.id.tuikit_conv_icon);
            title = v.findViewById(R.id.tuikit_conv_title);
            last = v.findViewById(R.id.tuikit_conv_last);
            time = v.findViewById(R.id.tuikit_conv_time);
            unread = v.findViewById(R.id.tuikit_conv_unread);
        }

        void bind(final ConversationInfo info, final int position) {
            title.setText(info.getTitle());
            MessageInfo m = info.getLastMessage();
            last.setText(m == null ? "" : m.getStatus() == MessageInfo.MSG_STATUS_REVOKE ? "[消息已撤回]" : String.valueOf(m.getExtra()));
            time.setText(m == null ? "" : DateTimeUtil.getTimeFormatText(new Date(m.getMsgTime() * 1000L)));
            unread.setVisibility(info.getUnRead() > 0 ? VISIBLE : GONE);
            unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
            if (info.getIconUrl() == null || info.getIconUrl().isEmpty()) {
                icon.setImageResource(R.drawable.tuikit_default_head);
            } else {
                Glide.with(icon.getContext()).load(info.getIconUrl()).into(icon);
            }
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, info);
                }
            });
        }
    }
}
