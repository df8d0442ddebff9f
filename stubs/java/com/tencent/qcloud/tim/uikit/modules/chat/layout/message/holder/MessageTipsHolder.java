// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/** A centred grey line: group notices, and "撤回了一条消息" in place of a revoked message. */
public class MessageTipsHolder extends MessageBaseHolder {
    private final TextView text;

    public MessageTipsHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.tuikit_tips_text);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        if (msg.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
            TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
            String who = msg.isSelf() ? "你" : p == null || p.getNickName().isEmpty() ? msg.getFromUser() : p.getNickName();
            text.setText(who + "撤回了一条消息");
        } else {
            text.setText(String.valueOf(msg.getExtra()));
        }
    }
}
