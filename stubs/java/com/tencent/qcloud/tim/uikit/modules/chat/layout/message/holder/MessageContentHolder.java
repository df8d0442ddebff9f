// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Collections;
import java.util.List;

/**
 * A message row with the sender's face (left for others, right for oneself), the sender's name in
 * group chats, and the content view of getVariableLayout() inside msgContentFrame.
 */
public abstract class MessageContentHolder extends MessageBaseHolder {
    public FrameLayout msgContentFrame;
    private final CircleImageView leftAvatar;
    private final CircleImageView rightAvatar;
    private final TextView userName;
    private final LinearLayout column;

    public MessageContentHolder(View itemView) {
        super(itemView);
        msgContentFrame = itemView.findViewById(R.id.tuikit_msg_content);
        leftAvatar = itemView.findViewById(R.id.tuikit_left_avatar);
        rightAvatar = itemView.findViewById(R.id.tuikit_right_avatar);
        userName = itemView.findViewById(R.id.tuikit_user_name);
        column = itemView.findViewById(R.id.tuikit_msg_column);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame);
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        boolean self = msg.isSelf();
        boolean anonymous = !self && layout.getProperties().isFlashChat();
        CircleImageView avatar = self ? rightAvatar : leftAvatar;
        leftAvatar.setVisibility(self ? View.INVISIBLE : View.VISIBLE);
        rightAvatar.setVisibility(self ? View.VISIBLE : View.INVISIBLE);
        column.setGravity(self ? Gravity.END : Gravity.START);
        msgContentFrame.setBackgroundResource(self ? R.drawable.tuikit_bubble_self : R.drawable.tuikit_bubble_other);
        TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
        if (p == null && msg.getFromUser() != null) {
            TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(msg.getFromUser()), false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMUserProfile> profiles) {
                    if (!profiles.isEmpty() && layout.getAdapter() != null) {
                        layout.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
        String face = p == null || anonymous ? "" : p.getFaceUrl();
        if (face.isEmpty()) {
            avatar.setImageResource(R.drawable.tuikit_default_head);
        } else {
            Glide.with(avatar.getContext()).load(face).into(avatar);
        }
        boolean showName = msg.isGroup() && !self && !anonymous;
        userName.setVisibility(showName ? View.VISIBLE : View.GONE);
        userName.setText(p == null || p.getNickName().isEmpty() ? msg.getFromUser() : p.getNickName());
        final MessageLayout.OnItemClickListener l = layout.getOnItemClickListener();
        avatar.setOnClickListener(v -> {
            if (l != null && !anonymous) {
                l.onUserIconClick(v, position + 1, msg);
            }
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (l != null) {
                l.onMessageLongClick(v, position + 1, msg);
            }
            return true;
        });
        msgContentFrame.setOnClickListener(null);
        layoutVariableViews(msg, position);
    }
}
