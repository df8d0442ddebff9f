// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat, oldest at the top. Positions given to the OnItemClickListener count
 * a header row before the first message, so message i is reported at i + 1.
 */
public class MessageLayout extends RecyclerView {
    private final Properties properties = new Properties();
    private final MessageListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private String token;

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    /** How rows are drawn. In a flash chat the other side stays anonymous: no name, no face. */
    public static class Properties {
        private boolean flashChat;

        public boolean isFlashChat() {
            return flashChat;
        }

        public void setFlashChat(boolean flashChat) {
            this.flashChat = flashChat;
        }
    }

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new MessageListAdapter(this);
        setAdapter(adapter);
    }

    public Properties getProperties() {
        return properties;
    }

    /** Faces are drawn as circles whatever the radius. */
    public void setAvatarRadius(int radius) {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public List<MessageInfo> getMessages() {
        return adapter.data;
    }

    public void setMessages(List<MessageInfo> messages) {
        adapter.data.clear();
        adapter.data.addAll(messages);
        refresh();
    }

    public void addMessages(List<MessageInfo> messages) {
        adapter.data.addAll(messages);
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        if (!adapter.data.isEmpty()) {
            scrollToPosition(adapter.data.size() - 1);
        }
    }

    /** The long-press menu of message index: "复制" for text, "撤回" for one's own message. */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        if (messageInfo == null || messageInfo.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
            return;
        }
        final List<String> items = new ArrayList<>();
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
            items.add("复制");
        }
        if (messageInfo.isSelf() && messageInfo.getTIMMessage() != null && messageInfo.getTIMMessage().getConversation() != null) {
            items.add("撤回");
        }
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext()).setItems(items.toArray(new String[0]), (dialog, which) -> {
            if (items.get(which).equals("复制")) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(messageInfo.getExtra())));
                ToastUtil.toastShortMessage("已复制");
            } else {
                messageInfo.getTIMMessage().getConversation().revokeMessage(messageInfo.getTIMMessage(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        ToastUtil.toastShortMessage("撤回失败 " + code + desc);
                    }

                    @Override
                    public void onSuccess() {
                        messageInfo.setStatus(MessageInfo.MSG_STATUS_REVOKE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).show();
    }
}
