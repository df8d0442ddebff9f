// Stand-in for Umeng push (com.umeng.message): an in-process push service - device registration, token files and filecast notifications to this device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The device's push client. register() gives the device its token (made once, kept in the app's
 * preferences) and enrols it with the push service; the token reaches the callback on the main
 * thread. Messages for the token are shown through the message handler's notification.
 */
public class PushAgent {
    private static PushAgent instance;

    final Context context;
    UmengMessageHandler messageHandler = new UmengMessageHandler();
    String notificationChannelName;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application (a new application, as each test run makes, gets a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** App-start statistics are not collected here. */
    public void onAppStart() {
    }

    public void setNotificationChannelName(String name) {
        notificationChannelName = name;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", token).apply();
        }
        UmengPushCloud.register(token, this);
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }
}
