// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

/** The client: who is logged in, and the listeners the service tells about that user. */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private TIMRefreshListener refreshListener;
    private TIMMessageRevokedListener revokedListener;
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void setUserStatusListener(TIMUserStatusListener l) {
        userStatusListener = l;
    }

    public void setRefreshListener(TIMRefreshListener l) {
        refreshListener = l;
    }

    public void setMessageRevokedListener(TIMMessageRevokedListener l) {
        revokedListener = l;
    }

    /** Any non-empty user id and signature log in; an account the service does not hold yet is opened. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            IMService.post(cb, 70001, "invalid identifier or userSig");
            return;
        }
        IMService.openAccount(identifier);
        loginUser = identifier;
        IMService.post(cb, 0, null);
        IMService.main(this::dispatchRefresh);
    }

    public void logout(TIMCallBack cb) {
        loginUser = null;
        TIMFriendshipManager.getInstance().clearCache();
        IMService.post(cb, 0, null);
        IMService.main(this::dispatchRefresh);
    }

    /** Null while nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener l) {
        if (l != null && !messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    public void removeMessageListener(TIMMessageListener l) {
        messageListeners.remove(l);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** The login user's conversations that hold messages, the latest first. */
    public List<TIMConversation> getConversationList() {
        return IMService.conversations(loginUser);
    }

    public void doForeground(TIMCallBack cb) {
        IMService.post(cb, 0, null);
    }

    public void doBackground(TIMBackgroundParam param, TIMCallBack cb) {
        IMService.post(cb, 0, null);
    }

    // Called on the main thread by the service.

    void dispatchNewMessages(List<TIMMessage> msgs) {
        for (TIMMessageListener l : new ArrayList<>(messageListeners)) {
            if (l.onNewMessages(msgs)) {
                break;
            }
        }
        dispatchRefresh();
    }

    void dispatchRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    void dispatchRevoked(TIMMessageLocator locator) {
        if (revokedListener != null) {
            revokedListener.onMessageRevoked(locator);
        }
        dispatchRefresh();
    }

    void dispatchForceOffline() {
        loginUser = null;
        TIMFriendshipManager.getInstance().clearCache();
        if (userStatusListener != null) {
            userStatusListener.onForceOffline();
        }
    }
}
