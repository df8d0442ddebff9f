// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/** Events of the logged-in IM session; override the ones wanted. */
public abstract class IMEventListener {
    /** The service logged this user out (the account logged in elsewhere). */
    public void onForceOffline() {
    }

    /** Messages that reached the login user. */
    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
