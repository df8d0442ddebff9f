// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

/** Names one message: its conversation (as its receiver sees it), its rand and whether it was revoked. */
public class TIMMessageLocator {
    private final TIMConversationType type;
    private final String conversationId;
    private final long rand;
    private final boolean revoked;

    public TIMMessageLocator(TIMConversationType type, String conversationId, long rand, boolean revoked) {
        this.type = type;
        this.conversationId = conversationId;
        this.rand = rand;
        this.revoked = revoked;
    }

    public TIMConversationType getConversationType() {
        return type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getRand() {
        return rand;
    }

    public boolean isRevokedMsg() {
        return revoked;
    }
}
