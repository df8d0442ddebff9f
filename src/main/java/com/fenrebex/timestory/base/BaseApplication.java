/*
 * Process-wide setup and background notification handling. onCreate initializes the IM kit, image
 * loading, location, maps and push, picks a vendor push channel by device brand, and registers a
 * lifecycle callback. That callback counts started activities to move the IM SDK between
 * foreground and background. It attaches a new-message listener and a revoke handler while the app
 * is backgrounded or showing a screen outside a fixed set of classes. The listener turns each
 * incoming message into a system notification unless its group is in needHideList, and the revoke
 * handler withdraws a notification through PushUtil's revoke list by matching the message rand.
 */
package com.fenrebex.timestory.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.MineChatRoomActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.Revoke;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.PushUtil;
import com.fenrebex.timestory.voice.VoiceRoomMainActivity;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.lzy.ninegrid.NineGridView;
import com.tencent.imsdk.TIMBackgroundParam;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.modules.message.MessageRevokedManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class BaseApplication extends Application {

    private final static String TAG = BaseApplication.class.getSimpleName();
    // IM SDK AppID
    private static final int SDK_APP_ID = 0;
    /**
     * Set at the start of onCreate; static helpers such as BaseActivity.logout read it, so it is
     * null before the application is created.
     */
    private static BaseApplication instance;
    public static LocationService locationService;
    public Vibrator mVibrator;
    /**
     * Group peer ids whose messages raise no notification; setNeedHideList replaces the whole list
     * rather than merging into it.
     */
    private List<String> needHideList = new ArrayList<>();
    private String token;
    private String userSig;

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNeedHideList(List<String> needHideList) {
        this.needHideList = needHideList;
    }

    /**
     * Push device token, null until the push registration callback succeeds.
     */
    private static String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public static BaseApplication instance() {
        return instance;
    }

    private static IWXAPI iwxapi; //微信api

    /**
     * Created on the first call with that call's context and registered once; every later call
     * returns the same object, whatever context it passes.
     */
    public static IWXAPI getWXApi(Context context) {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
            iwxapi.registerApp("YOUR_WX_APP_ID");
        }
        return iwxapi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK call so that callbacks reaching BaseApplication.instance() find
        // it.
        instance = this;
        MultiDex.install(this);
        // 初始化 IM SDK
        TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new TIMSdkConfig(SDK_APP_ID));
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());
        // The configs are filled in before init so the kit starts with the custom face and general
        // settings.
        TUIKit.init(this, SDK_APP_ID, configs);
        Phoenix.init(this);
        NineGridView.setImageLoader(new PhoenixImageLoader());
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());


        //设置百度地图坐标系
        SDKInitializer.setCoordType(CoordType.BD09LL);

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        //统计应用启动
        mPushAgent.onAppStart();
        PushAgent.getInstance(BaseApplication.instance).setNotificationChannelName("消息通知");
        // The handler raises notification priority. Registration below is asynchronous, so
        // deviceToken stays null until onSuccess runs, and a failure is only logged.
        mPushAgent.setMessageHandler(messageHandler);
        //注册推送
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "--->>> onSuccess, s is " + s);
                deviceToken = s;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "--->>> onFailure, s is " + s + ", s1 is " + s1);
            }
        });
        // Brand or manufacturer is compared case-insensitively, and only the first matching vendor
        // channel is registered; other devices get no vendor registration.
        if ("Xiaomi".equalsIgnoreCase(android.os.Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } else if ("Huawei".equalsIgnoreCase(android.os.Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            HuaWeiRegister.register(this);
        } else if ("oppo".equalsIgnoreCase(android.os.Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        } else if ("vivo".equalsIgnoreCase(android.os.Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            VivoRegister.register(this);
        }
        registerActivityLifecycleCallbacks(new StatisticActivityLifecycleCallback());
    }

    /**
     * Counts started activities to detect app foreground and background. A rotation stops and then
     * restarts an activity; isChangingConfiguration is recorded at stop and cleared at the end of
     * start, which keeps that restart from counting as a return to the foreground. Example: A
     * starts (1, foreground), B starts (2), A stops (1), B stops (0, background).
     */
    class StatisticActivityLifecycleCallback implements ActivityLifecycleCallbacks {
        private int foregroundActivities = 0;
        private boolean isChangingConfiguration;
        /**
         * Attached while notifications are wanted, and detached when the app returns to the
         * foreground or a listed screen resumes.
         */
        private IMEventListener mIMEventListener = new IMEventListener() {
            @Override
            public void onNewMessages(List<TIMMessage> list) {
                messages:
                for (TIMMessage message : list) {
                    // Only group conversations are compared with needHideList, using the peer id;
                    // a message of a listed group raises no notification.
                    if (message.getConversation().getType() == TIMConversationType.Group) {
                        if (needHideList.size() > 0) {
                            Iterator<String> iter = needHideList.iterator();
                            while (iter.hasNext()) {
                                String hiddenGroupId = iter.next();
                                if (hiddenGroupId.equals(message.getConversation().getPeer())) {
                                    continue messages;
                                }

                            }
                        }

                    }
                    // Any other message is pushed to this device; its rand lets the revoke handler
                    // withdraw the notification.
                    TIMUserProfile profile = new GetUserFace(message.getSender()).init();
                    // The sender id stands in for the nickname when no profile is found. Example:
                    // group "Team" and nickname "Ann" give the title "Team-Ann"; a one-to-one
                    // message gives just "Ann".
                    String nickName = profile == null ? message.getSender() : profile.getNickName();
                    boolean group = message.getConversation().getType() == TIMConversationType.Group;
                    // Only the first converted MessageInfo is used, and its extra becomes the
                    // notification text.
                    MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(message, group).get(0);
                    PushUtil.initFile(group ? message.getConversation().getGroupName() + "-" + nickName : nickName,
                            String.valueOf(info.getExtra()), info, profile == null ? null : profile.getFaceUrl(),
                            message.getRand());
                }
            }
        };

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A non-null bundle means the activity is being recreated from saved state, so
            // LaunchActivity is started in a new task; the recreated activity itself is not
            // finished here.
            if (savedInstanceState != null) {
                Intent intent = new Intent(activity, LaunchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            foregroundActivities++;
            // Only the first start after every activity was stopped, and not a rotation restart,
            // tells the SDK the app is in the foreground and stops message notifications. The
            // callback ignores the result.
            if (foregroundActivities == 1 && !isChangingConfiguration) {
                TIMManager.getInstance().doForeground(new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                TUIKit.removeIMEventListener(mIMEventListener);
            }
            // Cleared after every start, so only the restart directly following a
            // configuration-change stop is skipped.
            isChangingConfiguration = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // On these screens the listener and revoke handler are removed once a user is logged
            // in and the resume is not a rotation. Any other screen attaches both, so
            // notifications continue there even in the foreground.
            if (activity.getClass() == MainActivity.class || activity.getClass() == LaunchActivity.class || activity.getClass() == LoginActivity.class||activity.getClass() == ChatActivity.class || activity.getClass() == VoiceRoomMainActivity.class || activity.getClass() == MineChatRoomActivity.class) {
                if (TIMManager.getInstance().getLoginUser() != null) {
                    if (!isChangingConfiguration) {
                        TUIKit.removeIMEventListener(mIMEventListener);
                        MessageRevokedManager.getInstance().removeHandler(handler);
                    }
                }
            } else {
                TUIKit.addIMEventListener(mIMEventListener);
                MessageRevokedManager.getInstance().addHandler(handler);
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the last started activity stops, the unread counts of every conversation in the
            // list are summed and passed as the C2C unread figure. The SDK is then told the app is
            // in the background, and the listener is attached so new messages become
            // notifications.
            foregroundActivities--;
            if (foregroundActivities == 0) {
                int unReadC2C = 0;
                List<TIMConversation> list = TIMManager.getInstance().getConversationList();
                for (TIMConversation item : list) {
                    unReadC2C += item.getUnreadMessageNum();
                }
                TIMBackgroundParam param = new TIMBackgroundParam();
                param.setC2cUnread(unReadC2C);
                TIMManager.getInstance().doBackground(param, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        Log.d(instance.getClass().getSimpleName(), i + s);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(instance.getClass().getSimpleName(), "s");
                    }
                });
                TUIKit.addIMEventListener(mIMEventListener);

            }
            // Recorded for the next onActivityStarted, which skips foreground handling when this
            // stop was part of a configuration change.
            isChangingConfiguration = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Loads nine-grid images through Phoenix and sets the bitmap when the load returns;
     * getCacheImage returns null, so no cached bitmap is offered.
     */
    private class PhoenixImageLoader implements NineGridView.ImageLoader {

        @Override
        public void onDisplayImage(Context context, final ImageView imageView, String url) {
            Phoenix.with(context).setUrl(url).setResult(new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    imageView.setImageBitmap(result);
                }
            }).load();
        }

        @Override
        public Bitmap getCacheImage(String url) {
            return null;
        }
    }

    /**
     * Only revoked one-to-one messages are handled. Each Revoke entry whose msgId equals the
     * locator rand as a string (the same rand passed to PushUtil when the notification was built)
     * is handed to PushUtil.revokeInit and removed through the iterator. The profile supplies the
     * nickname and face; without a profile, the conversation id is used as the name and no face is
     * passed.
     */
    private MessageRevokedManager.MessageRevokeHandler handler = new MessageRevokedManager.MessageRevokeHandler() {
        @Override
        public void handleInvoke(TIMMessageLocator locator) {
            //处理消息撤回逻辑
            if (locator.isRevokedMsg()) {
                //单聊消息
                if (locator.getConversationType() == TIMConversationType.C2C) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setGroup(true);
                    messageInfo.setFromUser(locator.getConversationId());

                    //获取到头像昵称
                    TIMUserProfile profile = new GetUserFace(locator.getConversationId()).init();
                    if (profile != null) {

                        if (PushUtil.getRevokeList().size() > 0) {
                            Iterator<Revoke> iterator = PushUtil.getRevokeList().iterator();

                            while (iterator.hasNext()) {
                                Revoke revoke = iterator.next();
                                if (revoke.getMsgId().equals(String.valueOf(locator.getRand()))) {

                                    PushUtil.revokeInit(revoke, profile.getNickName(), profile.getFaceUrl(), messageInfo);
                                    iterator.remove();

                                }
                            }
                        }

                    } else {

                        if (PushUtil.getRevokeList().size() > 0) {
                            Iterator<Revoke> iterator = PushUtil.getRevokeList().iterator();

                            while (iterator.hasNext()) {
                                Revoke revoke = iterator.next();
                                if (revoke.getMsgId().equals(String.valueOf(locator.getRand()))) {
                                    PushUtil.revokeInit(revoke, locator.getConversationId(), null, messageInfo);
                                    iterator.remove();

                                }
                            }
                        }

                    }

                }

            }

        }
    };
    /**
     * Takes the library's default notification and only raises its priority to high.
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {
        /**
         * 自定义通知栏样式的回调方法
         */
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            Notification notification = super.getNotification(context, msg);
            notification.priority = Notification.PRIORITY_HIGH;
            return notification;
        }
    };


}
