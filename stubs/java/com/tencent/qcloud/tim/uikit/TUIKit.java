// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageRevokedManager;

import java.util.ArrayList;
import java.util.List;

public class TUIKit {
    private static final List<IMEventListener> LISTENERS = new ArrayList<>();
    private static Context appContext;
    private static TUIKitConfigs configs;
    private static final TIMMessageListener NEW_MESSAGES = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (IMEventListener l : new ArrayList<>(LISTENERS)) {
                l.onNewMessages(msgs);
            }
            return false;
        }
    };

    public static TUIKitConfigs getConfigs() {
        if (configs == null) {
            configs = new TUIKitConfigs();
        }
        return configs;
    }

    /** Connects the kit to the IM client: force-offline, new messages, revokes and list changes. */
    public static void init(Context context, int sdkAppId, TUIKitConfigs cfg) {
        // sdkAppId is ignored in this stub, unlike TUIKit, which uses it to initialise the IM SDK
        // before it sets the listeners.
        appContext = context.getApplicationContext();
        configs = cfg;
        // init runs once in a process, which starts with no listeners and no revoke handlers
        LISTENERS.clear();
        MessageRevokedManager.getInstance().clear();
        TIMManager im = TIMManager.getInstance();
        im.setUserStatusListener(() -> {
            for (IMEventListener l : new ArrayList<>(LISTENERS)) {
                l.onForceOffline();
            }
        });
        im.setRefreshListener(() -> ConversationManagerKit.getInstance().refresh());
        im.setMessageRevokedListener(locator -> MessageRevokedManager.getInstance().onMessageRevoked(locator));
        im.addMessageListener(NEW_MESSAGES);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void login(String userId, String userSig, final IUIKitCallBack cb) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                cb.onSuccess(null);
            }
        });
    }

    public static void logout(final IUIKitCallBack cb) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                cb.onSuccess(null);
            }
        });
    }

    public static void addIMEventListener(IMEventListener l) {
        if (l != null && !LISTENERS.contains(l)) {
            LISTENERS.add(l);
        }
    }

    public static void removeIMEventListener(IMEventListener l) {
        LISTENERS.remove(l);
    }
}
