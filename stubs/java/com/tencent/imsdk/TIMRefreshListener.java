// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

/** Told whenever the login user's conversation list or unread counts change. */
public interface TIMRefreshListener {
    void onRefresh();
}
