// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true when the messages are handled and later listeners need not see them. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
