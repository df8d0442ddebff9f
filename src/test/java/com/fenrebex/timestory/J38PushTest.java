package com.fenrebex.timestory;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.utils.PushUtil;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: push registration at start, the vendor channel of the phone's brand, high-priority notifications. */
@RunWith(RobolectricTestRunner.class)
public class J38PushTest {
    private static final List<String> CHANNELS = Arrays.asList("MiPushRegistar", "HuaWeiRegister", "OppoRegister", "VivoRegister");

    @Test
    public void startRegistersThisDeviceAndItsPushesShowHigh() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseApplication.instance().getDeviceToken() != null);

        // the app's own sender pushes a chat message to the device token it was given
        MessageInfo message = new MessageInfo();
        message.setFromUser("10001");
        PushUtil.initFile("小明", "晚上好", message, null, 0L);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.PRIORITY_HIGH, shown.priority);
        assertEquals("小明", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上好", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("10001", tap.getStringExtra("chatId"));
        assertEquals("false", tap.getStringExtra("isGroup"));
    }

    @Test
    public void vendorChannelFollowsTheBrand() {
        assertEquals(null, channelOn("Google", "Google"));
        assertEquals("MiPushRegistar", channelOn("Xiaomi", "Xiaomi"));
        assertEquals("MiPushRegistar", channelOn("Redmi", "xiaomi"));
        assertEquals("HuaWeiRegister", channelOn("HONOR", "HUAWEI"));
        assertEquals("OppoRegister", channelOn("OPPO", "OPPO"));
        assertEquals("VivoRegister", channelOn("vivo", "vivo"));
    }

    /** Starts the app on a phone of this brand and maker; the one vendor channel it registered, if any. */
    private static String channelOn(String brand, String manufacturer) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().onCreate();
        String found = null;
        for (String channel : CHANNELS) {
            if (!ShadowLog.getLogsForTag(channel).isEmpty()) {
                assertEquals("more than one channel", null, found);
                found = channel;
            }
        }
        return found;
    }
}
