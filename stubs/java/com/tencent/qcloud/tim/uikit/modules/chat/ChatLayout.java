// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One chat: title bar, message list and input bar. setChatInfo opens the conversation (its recent
 * history, or in a live room only what comes from then on), marks it read and follows new messages
 * until exitChat. "switch_role" commands are sent and received but not shown.
 */
public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private TIMConversation conversation;
    private boolean flashChat;
    private String token;
    private String absToken;

    private final TIMMessageListener listener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            if (conversation == null) {
                return false;
            }
            List<TIMMessage> mine = new ArrayList<>();
            for (TIMMessage m : msgs) {
                if (m.getConversation() != null && m.getConversation().getType() == conversation.getType()
                        && m.getConversation().getPeer().equals(conversation.getPeer())) {
                    mine.add(m);
                }
            }
            if (!mine.isEmpty()) {
                messageLayout.addMessages(shown(mine));
                conversation.setReadMessage(null, null);
            }
            return false;
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tuikit_chat_layout, this);
        titleBar = findViewById(R.id.tuikit_title_bar);
        messageLayout = findViewById(R.id.tuikit_message_layout);
        inputLayout = findViewById(R.id.chat_input_layout);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAbsToken(String absToken) {
        this.absToken = absToken;
    }

    public void setFlashChat(boolean flashChat) {
        this.flashChat = flashChat;
        messageLayout.getProperties().setFlashChat(flashChat);
    }

    /** Back closes the screen; the input bar sends into this chat. */
    public void initDefault() {
        titleBar.setOnLeftClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
    }

    public void setChatInfo(ChatInfo info) {
        setChatInfo(info, false);
    }

    /** live: a voice-room chat, which shows only the messages from now on. */
    public void setChatInfo(ChatInfo info, boolean live) {
        titleBar.setTitle(info.getChatName() == null || info.getChatName().isEmpty() ? info.getId() : info.getChatName());
        conversation = TIMManager.getInstance().getConversation(info.getType(), info.getId());
        TIMManager.getInstance().addMessageListener(listener);
        if (!live) {
            conversation.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage("加载消息失败 " + code + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    List<TIMMessage> oldestFirst = new ArrayList<>(msgs);
                    Collections.reverse(oldestFirst);
                    List<MessageInfo> infos = shown(oldestFirst);
                    infos.addAll(messageLayout.getMessages());
                    messageLayout.setMessages(infos);
                }
            });
        }
        conversation.setReadMessage(null, null);
    }

    private List<MessageInfo> shown(List<TIMMessage> msgs) {
        List<MessageInfo> out = new ArrayList<>();
        for (MessageInfo m : MessageInfoUtil.TIMMessages2MessageInfos(msgs, conversation.getType() == com.tencent.imsdk.TIMConversationType.Group)) {
            if (m.getMsgType() != MessageInfo.MSG_TYPE_SWITCH_ROLE) {
                out.add(m);
            }
        }
        return out;
    }

    /** Shows the message at once and sends it; retry resends one already shown. */
    public void sendMessage(final MessageInfo msg, boolean retry) {
        if (conversation == null || msg == null) {
            return;
        }
        msg.setGroup(conversation.getType() == com.tencent.imsdk.TIMConversationType.Group);
        msg.setStatus(MessageInfo.MSG_STATUS_SENDING);
        if (!retry && msg.getMsgType() != MessageInfo.MSG_TYPE_SWITCH_ROLE) {
            messageLayout.addMessages(Collections.singletonList(msg));
        }
        conversation.sendMessage(msg.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                msg.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                messageLayout.refresh();
                ToastUtil.toastShortMessage("发送失败 " + code + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                msg.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                msg.setMsgTime(timMessage.timestamp());
                messageLayout.refresh();
            }
        });
    }

    /** Stops following the conversation and stops voice playback. */
    public void exitChat() {
        TIMManager.getInstance().removeMessageListener(listener);
        AudioPlayer.getInstance().stopPlay();
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }
}
