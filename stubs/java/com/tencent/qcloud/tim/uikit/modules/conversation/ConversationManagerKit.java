// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.app.Application;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The login user's conversation list and total unread count, kept current as messages come and go. */
public class ConversationManagerKit {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private IUIKitCallBack loadCallback;
    private Application application;
    private String token;

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Adds the watcher and tells it the current total. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!watchers.contains(watcher)) {
            watchers.add(watcher);
        }
        watcher.updateUnread(totalUnread());
    }

    /** Forgets the watchers and the list being shown. */
    public void destroyConversation() {
        watchers.clear();
        loadCallback = null;
    }

    /** Hands the list (List of ConversationInfo) to the callback now and again on every change. */
    public void loadConversation(IUIKitCallBack cb) {
        loadCallback = cb;
        cb.onSuccess(list());
    }

    /** Called when the IM client reports a change. */
    public void refresh() {
        if (loadCallback != null) {
            loadCallback.onSuccess(list());
        }
        int n = totalUnread();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) {
            w.updateUnread(n);
        }
    }

    private int totalUnread() {
        int n = 0;
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            n += c.getUnreadMessageNum();
        }
        return n;
    }

    private List<ConversationInfo> list() {
        List<ConversationInfo> out = new ArrayList<>();
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            ConversationInfo info = new ConversationInfo();
            boolean group = c.getType() == TIMConversationType.Group;
            info.setId(c.getPeer());
            info.setGroup(group);
            info.setUnRead((int) c.getUnreadMessageNum());
            TIMMessage last = c.getLastMsg();
            List<MessageInfo> infos = MessageInfoUtil.TIMMessage2MessageInfo(last, group);
            info.setLastMessage(infos.isEmpty() ? null : infos.get(0));
            if (group) {
                info.setTitle(c.getGroupName().isEmpty() ? c.getPeer() : c.getGroupName());
            } else {
                TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(c.getPeer());
                if (p == null) {
                    fetchProfile(c.getPeer());
                }
                info.setTitle(p == null || p.getNickName().isEmpty() ? c.getPeer() : p.getNickName());
                info.setIconUrl(p == null ? null : p.getFaceUrl());
            }
            out.add(info);
        }
        return out;
    }

    private void fetchProfile(String id) {
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(id), false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                if (!profiles.isEmpty()) {
                    refresh();
                }
            }
        });
    }
}
