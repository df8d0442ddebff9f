/*
 * Drives the chat screens end to end under Robolectric. The first test sets up two users, a public
 * group and incoming messages through short IM sessions. It then walks A's conversation list, a
 * one-to-one chat (text, a held voice recording and a location from the picker) and the group
 * chat, and finally reads back on B's side what A sent. The second test opens ChatActivity
 * straight from an intent that carries only a chat id, and checks that the message lands in a C2C
 * conversation. Location values reach the picker through location.* system properties, which the
 * @After method clears.
 */
package com.fenrebex.timestory;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrebex.timestory.activity.LocationActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.im.FriendProfileActivity;
import com.fenrebex.timestory.info.GroupInfoActivity;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J22: conversations and chat - C2C and group; text, voice and location; the friend's profile and the group info. */
@RunWith(RobolectricTestRunner.class)
public class J22ChatTest {

    /** What the phone's location device reports (system properties location.*). */
    private static final String[] PLACE = {"latitude", "longitude", "city", "district", "town", "street", "describe"};

    /**
     * Runs after each test and clears every location.* property that chatsWithFriendAndGroup set,
     * so a later test starts with no position.
     */
    @After
    public void noPosition() {
        for (String key : PLACE) {
            System.clearProperty("location." + key);
        }
    }

    @Test
    public void chatsWithFriendAndGroup() {
        // newUser returns the new account's token; its user id is read back through user/info.
        String aToken = newUser(newPhone(), "secret1");
        String aId = info(aToken).get("userId").getAsString();
        JsonObject b = info(newUser(newPhone(), "secret1"));
        String bId = b.get("userId").getAsString();
        String bName = b.get("nickName").getAsString();
        // B's phone opens a group that anyone may join; A's phone joined it earlier
        String[] groupId = new String[1];
        // Runs before A's app logs in, because im logs out when it ends.
        im(bId, () -> {
            HashMap<String, Object> profile = new HashMap<>();
            profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, bName);
            TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
            // The group name set here is the title the conversation row and the group info screen
            // are matched against later.
            TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Public", "周末爬山群");
            param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
            TIMGroupManager.getInstance().createGroup(param, value(id -> groupId[0] = id));
        });
        im(aId, () -> TIMGroupManager.getInstance().applyJoinGroup(groupId[0], "", null));

        MainActivity main = startLoggedIn(aToken);
        // Both messages are sent after A's app is running, so they arrive as new messages; the C2C
        // row's unread count is checked as 1 below.
        IMService.sendAs(bId, TIMConversationType.C2C, aId, text("在吗？"));
        IMService.sendAs(bId, TIMConversationType.Group, groupId[0], text("周六早上八点集合"));
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(3).performClick();
        // The tab clicked just before is the fourth one (index 3); its page holds the
        // ConversationLayout.
        RecyclerView conversations = ((ConversationLayout) main.findViewById(R.id.conversation_layout)).getConversationList();
        // row returns null until a matching row is attached, so this polls until both
        // conversations are listed.
        waitUntil(() -> row(conversations, bName) != null && row(conversations, "周末爬山群") != null);
        assertEquals("在吗？", text(row(conversations, bName), R.id.tuikit_conv_last));
        assertEquals("1", text(row(conversations, bName), R.id.tuikit_conv_unread));
        assertEquals("周六早上八点集合", text(row(conversations, "周末爬山群"), R.id.tuikit_conv_last));

        // C2C: text, voice and a location
        row(conversations, bName).performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup();
        ChatActivity screen = chat.get();
        RecyclerView messages = screen.findViewById(R.id.tuikit_message_layout);
        waitUntil(() -> messageRow(messages, "在吗？") != null);
        // Opening the chat clears the unread badge; the conversation row is still the one in
        // MainActivity's list.
        waitUntil(() -> row(conversations, bName).findViewById(R.id.tuikit_conv_unread).getVisibility() == View.GONE);
        ((EditText) screen.findViewById(R.id.chat_message_input)).setText("在的，什么事");
        screen.findViewById(R.id.send_btn).performClick();
        // Switches the input to the hold-to-talk button; held for 3000 ms, it yields a message
        // labelled 3" and, on B's side, a sound element of duration 3.
        screen.findViewById(R.id.tuikit_voice_toggle).performClick();
        holdToTalk(screen.findViewById(R.id.chat_voice_input), 3000);
        waitUntil(() -> messageRow(messages, "在的，什么事") != null && messageRow(messages, "3\"") != null);

        // Values pair with PLACE by index; town is empty, so the picker shows 上海市 + 黄浦区 + 中山东一路 +
        // 在外滩附近 with nothing between the district and the street.
        String[] here = {"31.2397", "121.4998", "上海市", "黄浦区", "", "中山东一路", "在外滩附近"};
        for (int i = 0; i < PLACE.length; i++) {
            System.setProperty("location." + PLACE[i], here[i]);
        }
        screen.findViewById(R.id.tuikit_more_btn).performClick();
        action(screen, "位置").performClick();
        LocationActivity picker = follow(LocationActivity.class);
        waitUntil(() -> ((TextView) picker.findViewById(R.id.et_state)).getText().toString().equals("上海市黄浦区中山东一路在外滩附近"));
        picker.findViewById(R.id.btn_confirm).performClick();
        Intent back = nextStarted();
        assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
        chat.newIntent(back);
        waitUntil(() -> messageRow(messages, "上海市黄浦区中山东一路在外滩附近") != null);

        ((TitleBarLayout) screen.findViewById(R.id.tuikit_title_bar)).getRightGroup().performClick();
        // The title bar's right group opens the friend's profile; its id field reads "ID:" plus
        // B's id.
        FriendProfileActivity friend = follow(FriendProfileActivity.class);
        assertEquals(bName, text(friend, R.id.tv_nickName));
        assertEquals("ID:" + bId, text(friend, R.id.tv_id));

        // the group: send into it, then its info
        row(conversations, "周末爬山群").performClick();
        // The conversations list from MainActivity is still attached, so its group row can be
        // tapped after the C2C chat.
        ChatActivity group = follow(ChatActivity.class);
        assertEquals(TIMConversationType.Group, ((ChatInfo) group.getIntent().getSerializableExtra("chatInfo")).getType());
        ((EditText) group.findViewById(R.id.chat_message_input)).setText("收到");
        group.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> messageRow(group.findViewById(R.id.tuikit_message_layout), "收到") != null);
        ((TitleBarLayout) group.findViewById(R.id.tuikit_title_bar)).getRightGroup().performClick();
        GroupInfoActivity info = follow(GroupInfoActivity.class);
        // Two members, B who created the group and A who joined it; polled because the count loads
        // after the screen opens.
        waitUntil(() -> text(info, R.id.tv_groupNum).equals("2人"));
        assertEquals("周末爬山群", text(info, R.id.tv_groupName));

        // what B's phone holds
        List<TIMMessage> got = new ArrayList<>();
        // As B, fetches the latest 3 C2C messages with A; A sent text, voice and location in that
        // order, and the asserts read them newest first, so B's earlier 在吗？ falls outside the
        // three.
        im(bId, () -> TIMManager.getInstance().getConversation(TIMConversationType.C2C, aId).getMessage(3, null, value(got::addAll)));
        TIMLocationElem place = (TIMLocationElem) got.get(0).getElement(0);
        // Compared within 1e-6 of the latitude set through location.latitude.
        assertEquals(31.2397, place.getLatitude(), 1e-6);
        assertEquals("上海市黄浦区中山东一路在外滩附近", place.getDesc());
        assertEquals(3, ((TIMSoundElem) got.get(1).getElement(0)).getDuration());
        assertEquals("在的，什么事", ((TIMTextElem) got.get(2).getElement(0)).getText());

    }

    @Test
    public void chatIdWithoutGroupFlagOpensOneToOne() {
        String aToken = newUser(newPhone(), "secret1");
        String bId = info(newUser(newPhone(), "secret1")).get("userId").getAsString();
        startLoggedIn(aToken);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatId", bId).putExtra("chatName", "小B");
        // The token extra is added to the intent just built, so the screen opens as A without
        // going through the conversation list.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open.putExtra("token", aToken)).setup();
        ((EditText) chat.get().findViewById(R.id.chat_message_input)).setText("你好");
        chat.get().findViewById(R.id.send_btn).performClick();
        waitUntil(() -> messageRow(chat.get().findViewById(R.id.tuikit_message_layout), "你好") != null);
        // A's app is logged in through startLoggedIn, so the C2C conversation with B holds the
        // message just sent.
        TIMMessage last = TIMManager.getInstance().getConversation(TIMConversationType.C2C, bId).getLastMsg();
        assertEquals("你好", ((TIMTextElem) last.getElement(0)).getText());
        chat.pause().stop().destroy();
        assertNull(ChatActivity.getInstance());
    }

    /**
     * Returns the "data" object of user/info for the token's account; the tests read userId and
     * nickName from it.
     */
    private static JsonObject info(String token) {
        return call("user/info", token, null).getAsJsonObject("data");
    }

    /** The user's IM client on another phone does something, then logs out. */
    private static void im(String userId, Runnable work) {
        // Logs in as userId, so in the first test the phone acts as B or A outside the app's
        // screens.
        TIMManager.getInstance().login(userId, "sig", null);
        work.run();
        // Drains the main looper so callbacks posted by the work run before logout; the logout's
        // own callbacks are drained the same way.
        shadowOf(Looper.getMainLooper()).idle();
        TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets value take lambdas and method references such as got::addAll as the success handler.
     */
    private interface Sink<T> {
        void take(T value);
    }

    /**
     * Wraps a sink as an IM callback; an error becomes an AssertionError carrying the SDK's
     * description, and a success hands the value to the sink.
     */
    private static <T> TIMValueCallBack<T> value(Sink<T> sink) {
        return new TIMValueCallBack<T>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(T t) {
                sink.take(t);
            }
        };
    }

    /**
     * Builds a message with a single text element, as IMService.sendAs takes it.
     */
    private static TIMMessage text(String s) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    /**
     * Both events share down time t. The main looper's clock is advanced by millis between them,
     * and the up event is stamped t + millis, so the recorder sees a press of that length.
     */
    private static void holdToTalk(View button, long millis) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** An entry of the input's more panel. */
    private static View action(ChatActivity chat, String title) {
        // Only direct children of the panel are searched; the first Button whose text equals title
        // wins.
        ViewGroup panel = chat.findViewById(R.id.tuikit_more_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button && ((Button) panel.getChildAt(i)).getText().toString().equals(title)) {
                return panel.getChildAt(i);
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView and returns null when none has
     * this title, which suits polling with waitUntil.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tuikit_conv_title).equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The message row showing this text anywhere in it. */
    private static View messageRow(RecyclerView list, String shown) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains shown, so
        // a label such as 3" is found inside a longer voice bubble text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Looks the id up from the activity's decor view, so it also works on screens the test reached
     * through follow.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Casts to TextView, so the id must name a text view under root; a missing id fails with a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
