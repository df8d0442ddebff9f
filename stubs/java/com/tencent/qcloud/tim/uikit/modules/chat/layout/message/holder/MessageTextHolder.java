// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/** Text (with emoji) and the text of custom messages such as gift notices. */
public class MessageTextHolder extends MessageContentHolder {
    private TextView text;

    public MessageTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tuikit_message_text;
    }

    @Override
    public void initVariableViews() {
        text = rootView.findViewById(R.id.tuikit_msg_text);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        FaceManager.handlerEmojiText(text, String.valueOf(msg.getExtra()), false);
    }
}
