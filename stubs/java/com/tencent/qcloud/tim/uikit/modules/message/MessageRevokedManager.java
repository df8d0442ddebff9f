// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

/** Hands each revoke the IM client reports to every handler. */
public class MessageRevokedManager {
    private static final MessageRevokedManager INSTANCE = new MessageRevokedManager();
    private final List<MessageRevokeHandler> handlers = new ArrayList<>();

    public static MessageRevokedManager getInstance() {
        return INSTANCE;
    }

    public interface MessageRevokeHandler {
        void handleInvoke(TIMMessageLocator locator);
    }

    public void addHandler(MessageRevokeHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(MessageRevokeHandler handler) {
        handlers.remove(handler);
    }

    public void clear() {
        handlers.clear();
    }

    public void onMessageRevoked(TIMMessageLocator locator) {
        for (MessageRevokeHandler h : new ArrayList<>(handlers)) {
            h.handleInvoke(locator);
        }
    }
}
