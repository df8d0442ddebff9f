// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a message's elements, sender and status; msgId and seq have no public getters here, unlike
 * the SDK's TIMMessage, which offers getMsgId and getSeq.
 */
public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String msgId;
    long rand;
    long seq;
    long time;
    String sender;
    String owner;
    TIMConversation conversation;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public long getRand() {
        return rand;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(owner);
    }

    /** Seconds. */
    public long timestamp() {
        return time;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** The same message as the given user holds it, with its own copies of the elements. */
    TIMMessage copyFor(String user, TIMConversation conv) {
        TIMMessage m = new TIMMessage();
        for (TIMElem e : elems) {
            m.elems.add(e.copy());
        }
        m.msgId = msgId;
        m.rand = rand;
        m.seq = seq;
        m.time = time;
        m.sender = sender;
        m.owner = user;
        m.conversation = conv;
        m.status = status;
        return m;
    }
}
