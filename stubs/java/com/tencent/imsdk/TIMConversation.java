// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import java.util.List;

/** The login user's side of a chat with a user (C2C) or a group. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** The group's name; empty for a C2C chat or a group the service does not hold. */
    public String getGroupName() {
        return IMService.groupName(type, peer);
    }

    public long getUnreadMessageNum() {
        return IMService.unread(TIMManager.getInstance().getLoginUser(), type, peer);
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMService.send(TIMManager.getInstance().getLoginUser(), type, peer, msg, cb);
    }

    /** Up to count messages older than lastMsg (or the newest ones), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        IMService.history(TIMManager.getInstance().getLoginUser(), type, peer, count, lastMsg, cb);
    }

    public TIMMessage getLastMsg() {
        return IMService.last(TIMManager.getInstance().getLoginUser(), type, peer);
    }

    /** Marks every message of the conversation read. */
    public void setReadMessage(TIMMessage lastRead, TIMCallBack cb) {
        IMService.read(TIMManager.getInstance().getLoginUser(), type, peer, cb);
    }

    /** Revokes one of the login user's own messages for everyone who holds it. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        IMService.revoke(TIMManager.getInstance().getLoginUser(), msg, cb);
    }
}
