package com.fenrebex.timestory;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrebex.timestory.activity.AboutActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.utils.PushUtil;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.userId;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: push registration at start, the vendor channel of the phone's brand, high-priority notifications of messages. */
@RunWith(RobolectricTestRunner.class)
public class J38PushTest {
    /**
     * Group id that both users join; the test expects a message to it to raise no notification.
     */
    private static final String LOBBY = "@TGS#2ZHAQPDGP";
    /**
     * Log tags that channelOn looks for, matched exactly as spelled here.
     */
    private static final List<String> CHANNELS = Arrays.asList("MiPushRegistar", "HuaWeiRegister", "OppoRegister", "VivoRegister");

    @Test
    public void messagesAwayFromTheChatsArePushedToThisDevice() {
        // Both users exist on the backend, but only A's token logs the app in; B acts only through
        // the IM singleton.
        String aToken = newUser(newPhone(), "pw1234");
        String aId = userId(aToken);
        String bId = userId(newUser(newPhone(), "pw1234"));
        // B's phone names B and opens a group; B and A are in it and in the lobby
        String[] groupId = new String[1];
        // Logging in as B means the nickname and group below belong to B, whose nickname later
        // titles the notifications.
        TIMManager.getInstance().login(bId, "sig", null);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, "小明");
        TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Public", "周末爬山群");
        param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
        // onSuccess is the only place groupId[0] gets set; onError does nothing.
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(String id) {
                groupId[0] = id;
            }
        });
        TIMGroupManager.getInstance().applyJoinGroup(LOBBY, "", null);
        // Runs the main looper's queued work so B's group set-up is processed before the login
        // switches to A and groupId[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        TIMManager.getInstance().login(aId, "sig", null);
        TIMGroupManager.getInstance().applyJoinGroup(groupId[0], "", null);
        TIMGroupManager.getInstance().applyJoinGroup(LOBBY, "", null);
        // Logging out leaves the IM singleton free for the app's own start-up login.
        TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();

        // A starts the app (which registers this device for pushes) and goes to 关于
        MainActivity main = startLoggedIn(aToken);
        // A device token being present is the sign that start-up registered this device for
        // pushes.
        assertTrue(BaseApplication.instance().getDeviceToken() != null);
        // Going to the About screen puts A away from any chat screen before B's message arrives.
        mineTab(main).findViewById(R.id.btn_about).performClick();
        follow(AboutActivity.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TIMMessage hello = MessageInfoUtil.buildTextMessage("在吗？").getTIMMessage();
        IMService.sendAs(bId, TIMConversationType.C2C, aId, hello);
        // waitUntil keeps polling until exactly one notification has been posted.
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.PRIORITY_HIGH, shown.priority);
        // titled by the sender's nickname, or by id while the profile is still on its way
        assertTrue(Arrays.asList("小明", bId).contains(shown.extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("在吗？", shown.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved Intent shows which screen a tap opens.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(bId, tap.getStringExtra("chatId"));
        // isGroup travels as the string "false" or "true", not as a boolean extra.
        assertEquals("false", tap.getStringExtra("isGroup"));

        // B revokes it: its notification gives way to a notice
        waitUntil(() -> !PushUtil.getRevokeList().isEmpty());
        IMService.revokeAs(bId, hello);
        // The count stays at one: the message's notification is replaced by the notice rather than
        // joined by a second one.
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1
                && "撤回了一条消息".equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));

        // the lobby raises nothing; the group's message opens the group
        IMService.sendAs(bId, TIMConversationType.Group, LOBBY, MessageInfoUtil.buildTextMessage("大家好").getTIMMessage());
        IMService.sendAs(bId, TIMConversationType.Group, groupId[0], MessageInfoUtil.buildTextMessage("周六早上八点集合").getTIMMessage());
        // Two notifications are expected here, the C2C one and the group one, since the lobby
        // message adds none.
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // After settling, the count is checked again, so a late lobby notification would still
        // fail the test.
        settle();
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Notifications are picked by their text, because their order in the list is not relied
        // on.
        shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "周六早上八点集合".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        // A group title joins the group name and the sender's nickname with a hyphen.
        assertEquals("周末爬山群-小明", shown.extras.getString(Notification.EXTRA_TITLE));
        tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(groupId[0], tap.getStringExtra("chatId"));
        assertEquals("周末爬山群", tap.getStringExtra("chatName"));
        assertEquals("true", tap.getStringExtra("isGroup"));
    }

    @Test
    public void vendorChannelFollowsTheBrand() {
        // A brand with no vendor channel registers none, so channelOn returns null.
        assertEquals(null, channelOn("Google", "Google"));
        assertEquals("MiPushRegistar", channelOn("Xiaomi", "Xiaomi"));
        // A sub-brand with a lower-case maker name still maps to the Xiaomi channel, as HONOR with
        // HUAWEI maps to Huawei's.
        assertEquals("MiPushRegistar", channelOn("Redmi", "xiaomi"));
        assertEquals("HuaWeiRegister", channelOn("HONOR", "HUAWEI"));
        assertEquals("OppoRegister", channelOn("OPPO", "OPPO"));
        assertEquals("VivoRegister", channelOn("vivo", "vivo"));
    }

    /** Starts the app on a phone of this brand and maker; the one vendor channel it registered, if any. */
    private static String channelOn(String brand, String manufacturer) {
        // These shadow setters change Build.BRAND and Build.MANUFACTURER for the application
        // start-up that follows.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        // Clearing the log first means only this start-up's lines are counted.
        ShadowLog.clear();
        // Calling onCreate again re-runs the app's start-up registration under the new brand.
        RuntimeEnvironment.getApplication().onCreate();
        String found = null;
        for (String channel : CHANNELS) {
            if (!ShadowLog.getLogsForTag(channel).isEmpty()) {
                // If a second tag shows up while found is already set, this assertion fails.
                assertEquals("more than one channel", null, found);
                found = channel;
            }
        }
        return found;
    }
}
