/*
 * Drives the voice room screen under Robolectric. The room's state is read back from three places:
 * its views, the last message of the room's group (through lastSaid), and backend data fetched
 * with call. Every test except the last builds a room with RoomSteps, logs a user in and either
 * opens the room with tapRoom and opened, or builds the started activity by hand from nextStarted
 * so it can drive the screen's lifecycle. Other members act through IMService.sendAs and joinAs,
 * and other voice users join through OtherTRTCClient.enter and are exited afterwards. The tests
 * that set the trtc.mic.level system property clear it in a finally block.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.MineMoneyActivity;
import com.fenrebex.timestory.activity.ShareListActivity;
import com.fenrebex.timestory.chat.VoiceRoomChatFragment;
import com.fenrebex.timestory.voice.VoiceRoomMainActivity;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.trtc.OtherTRTCClient;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: a voice room: entering (secret rooms ask the password), chat, follow, gifts, heads, share; going on the mic when invited or with 上麦; the owner's mic, seats, sound settings and effects; desk setting for a VIP owner. */
@RunWith(RobolectricTestRunner.class)
public class J20VoiceRoomTest {
    /**
     * A clock-based number from 0 to 99999, appended to every room and user name a test creates so
     * the test can find its own rows in lists that also hold other tests' rooms.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);

    /** Taps the room in the CP tab's 推荐 list. */
    private static void tapRoom(MainActivity main, String name) {
        RecyclerView rv = J19RoomListsTest.groupTab(J19RoomListsTest.roomsPage(main), 0);
        // The position among the listed names is used as a child index, so the room must be among
        // the rows currently laid out; a missing name gives -1, getChildAt returns null, and the
        // click fails.
        int i = J19RoomListsTest.names(rv).indexOf(name);
        rv.getChildAt(i).findViewById(R.id.ll_cp).performClick();
    }

    /** The room screen the app opened, once it has entered the room. */
    private static VoiceRoomMainActivity opened() {
        VoiceRoomMainActivity room = follow(VoiceRoomMainActivity.class);
        // The heads list having an adapter is taken as the sign that the screen has finished
        // entering the room.
        waitUntil(() -> room.findViewById(R.id.rv_img) != null && ((RecyclerView) room.findViewById(R.id.rv_img)).getAdapter() != null);
        // Runs work the screen posted to the main thread meanwhile, so callers assert on
        // up-to-date views.
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    private static String lastSaid(String groupId) {
        TIMMessage m = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).getLastMsg();
        // Only the first element of the group's last message is read: a text element yields its
        // text, and any other element is cast to a custom element and yields its description, so
        // chat lines and the id$… seat messages compare as plain strings.
        TIMElem e = m.getElement(0);
        return e instanceof TIMTextElem ? ((TIMTextElem) e).getText() : ((TIMCustomElem) e).getDesc();
    }

    private static int account(String token, String field) {
        // Reads one integer field of the user's account from the data object; used below for the
        // coupon and integral balances.
        return call("account/getUserAccount", token, null).getAsJsonObject("data").get(field).getAsInt();
    }

    @Test
    public void audienceChatsFollowsGivesGiftsAndShares() {
        String owner = "房主" + tag;
        RoomSteps r = RoomSteps.room(owner, "小屋" + tag, 3, 4);
        String me = newUser(newPhone(), "secret1");
        tapRoom(startLoggedIn(me), "小屋" + tag);
        VoiceRoomMainActivity room = opened();
        // The title is built from the owner's name plus 的小屋, not from the room name given to
        // RoomSteps.
        assertEquals(owner + "的小屋", ((TextView) room.findViewById(R.id.tv_roomName)).getText().toString());
        assertEquals("2人", ((TextView) room.findViewById(R.id.btn_showAll)).getText().toString());
        assertEquals(2, ((RecyclerView) room.findViewById(R.id.rv_img)).getChildCount());

        ((EditText) room.findViewById(R.id.et)).setText("大家好");
        // Sending must put the text into the room's group and empty the input field.
        room.findViewById(R.id.ib_send).performClick();
        assertEquals("大家好", lastSaid(r.groupId));
        assertEquals("", ((EditText) room.findViewById(R.id.et)).getText().toString());

        TextView focus = room.findViewById(R.id.btn_focus);
        focus.performClick();
        waitUntil(() -> focus.getText().toString().equals("已关注"));
        // Following is checked on the server: the concern list holds this room's id first, and it
        // is empty again after unfollowing.
        assertEquals(r.id, call("chatroom/getLiveBroadcastConcernList", me, null).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("id").getAsInt());
        focus.performClick();
        waitUntil(() -> focus.getText().toString().equals("关注"));
        assertEquals(0, call("chatroom/getLiveBroadcastConcernList", me, null).getAsJsonArray("data").size());

        room.findViewById(R.id.ib_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift panel is a fragment under the tag GiftFragment; its grid gets an adapter later,
        // hence the wait and a further idle before rows are read.
        View gifts = room.getSupportFragmentManager().findFragmentByTag("GiftFragment").getView();
        RecyclerView grid = gifts.findViewById(R.id.rv_gift);
        waitUntil(() -> grid.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("积分: 0", ((TextView) gifts.findViewById(R.id.tv_num)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.ll).performClick();
        // Row 0 is the rose: one gift lowers the buyer's coupon balance to 99 and gives the owner
        // 1 integral and 1 charm.
        waitUntil(() -> lastSaid(r.groupId).endsWith("送给" + owner + "一个玫瑰[礼物]"));
        assertEquals(99, account(me, "coupon"));
        assertEquals(1, account(r.ownerToken, "integral"));
        assertEquals(1, call("user/getCharm", r.ownerToken, null).get("data").getAsInt());
        grid.getChildAt(3).findViewById(R.id.ll).performClick();
        waitUntil(() -> lastSaid(r.groupId).endsWith("一个跑车[礼物]"));
        // Row 3 is the sports car; the first one took the balance from 99 to 49, so it costs 50.
        // The second needs 50 with only 49 left, so it fails with the 余额不足 toast, opens
        // MineMoneyActivity and leaves the balance at 49.
        grid.getChildAt(3).findViewById(R.id.ll).performClick();
        waitUntil(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MineMoneyActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(49, account(me, "coupon"));

        room.findViewById(R.id.stv_desk).performClick();
        // The desk panel shows in frame and frame_back hides it, even for an audience member.
        assertEquals(View.VISIBLE, room.findViewById(R.id.frame).getVisibility());
        room.findViewById(R.id.frame_back).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.frame).getVisibility());
        room.findViewById(R.id.ib_music).performClick();
        // The music button is refused with a toast until the user is on the mic.
        assertEquals("上麦后才能操作哦", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.iv_share).performClick();
        Intent share = nextStarted();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        // Sharing starts ShareListActivity with the room's numeric id and its group chat id as
        // extras.
        assertEquals(r.id, share.getIntExtra("roomId", -1));
        assertEquals(r.groupId, share.getStringExtra("chatId"));
    }

    @Test
    public void secretRoomAsksThePassword() {
        RoomSteps r = RoomSteps.room("锁主" + tag, "密室" + tag, 3, 2);
        // The room is made secret with password 1234 on the server after RoomSteps created it and
        // before the new user loads the list.
        call("chatroom/updateLiveBroadcast", r.ownerToken, "{\"id\":" + r.id + ",\"isSecret\":1,\"password\":\"1234\"}");
        tapRoom(startLoggedIn(newUser(newPhone(), "secret1")), "密室" + tag);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et)).setText("0000");
        ask.findViewById(R.id.btn_dialog_confirm).performClick();
        // A wrong password only toasts; the same dialog takes the second try.
        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et)).setText("1234");
        ask.findViewById(R.id.btn_dialog_confirm).performClick();
        // Clearing the recorded dialogs leaves the loop below only the dialogs shown after the
        // room opened, and none of them may be the password dialog again.
        ShadowDialog.reset();
        opened();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.btn_dialog_confirm));
        }
    }

    @Test
    public void ownerTalksOnSeatOneAndTunesTheSound() throws Exception {
        RoomSteps r = RoomSteps.room("主播" + tag, "歌厅" + tag, 4, 4);
        String guest = newUser(newPhone(), "secret1");
        // The guest's IM id is the userId returned by user/info.
        String guestId = call("user/info", guest, null).getAsJsonObject("data").get("userId").getAsString();
        TIMManager.getInstance().login(guestId, "sig", null);
        // The guest joins the room's group directly under its own IM id, without opening the
        // screen, so the owner later has a second head to invite.
        TIMGroupManager.getInstance().applyJoinGroup(r.groupId, "", null);
        TIMManager.getInstance().logout(null);
        // The BGM list below is expected to show this file by its name.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song" + tag + ".wav");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            // 5 s of 8-bit mono silence at 1000 Hz: a 44-byte header, then 5000 bytes
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // Header fields in order: RIFF size 5036 = 44 + 5000 − 8, a 16-byte fmt chunk, PCM
            // format 1, one channel, 1000 samples per second, byte rate 1000 = 1000 × 1 channel ×
            // 1 byte, block align 1, 8 bits per sample, then a 5000-byte data chunk; 5000 / 1000
            // gives the 5 s shown as 00:05.
            head.put("RIFF".getBytes()).putInt(5036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(5000);
            out.write(head.array());
            out.write(new byte[5000]);
        }
        // System properties are shared by the whole JVM, so this one is cleared in the finally
        // block.
        System.setProperty("trtc.mic.level", "60");
        // The owner is made VIP on the backend before logging in.
        backend.BackendServer.makeVip(r.ownerToken);
        try {
            tapRoom(startLoggedIn(r.ownerToken), "歌厅" + tag);
            VoiceRoomMainActivity room = opened();
            CircleImageView seat1 = room.findViewById(R.id.iv_img1);
            // Only the owner gets the settings button, and the role switch stays hidden for them.
            waitUntil(() -> room.findViewById(R.id.ib_setting).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, room.findViewById(R.id.ll_switchRole).getVisibility());
            // Seat 1 is the owner's: its border is green while the mic is live and gray once it is
            // closed.
            waitUntil(() -> seat1.getBorderColor() == Color.GREEN);
            room.findViewById(R.id.btn_mic).performClick();
            assertEquals("您已关闭麦克风", ShadowToast.getTextOfLatestToast());
            waitUntil(() -> seat1.getBorderColor() == Color.GRAY);
            room.findViewById(R.id.btn_mic).performClick();
            waitUntil(() -> seat1.getBorderColor() == Color.GREEN);

            // Lowering the capture volume to 20 or less turns seat 1 gray although the mic stays
            // open.
            View more = dialog(room, R.id.btn_more, "MoreSettingFragment");
            SeekBar capture = more.findViewById(R.id.sb_capture_volume);
            while (capture.getProgress() > 20) {
                // Each left-key press moves the bar down by its key step, as a user would, until
                // progress is at most 20.
                capture.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            }
            waitUntil(() -> seat1.getBorderColor() == Color.GRAY);

            ListView music = dialog(room, R.id.btn_bgm, "BGMSettingFragment").findViewById(R.id.lv_music);
            TextView progress = ((View) music.getParent()).findViewById(R.id.tv_music_progress);
            // The list adapter holds file names, so the song's row is found by its name.
            int at = ((android.widget.ArrayAdapter<String>) music.getAdapter()).getPosition(song.getName());
            music.performItemClick(null, at, at);
            waitUntil(() -> room.findViewById(R.id.btn_bgm).isSelected());
            // 00:02/00:05 means two seconds of the five-second file have played.
            waitUntil(() -> progress.getText().toString().equals("00:02/00:05"));
            ((View) music.getParent()).findViewById(R.id.btn_music_stop).performClick();
            // Stopping clears the BGM button's selected state at once, with no wait.
            assertTrue(!room.findViewById(R.id.btn_bgm).isSelected());

            ListView voices = dialog(room, R.id.btn_voice_change, "VoiceChangerSettingFragment").findViewById(R.id.lv_voice_changer);
            // Choosing voice-changer row 2 marks its button as selected.
            voices.performItemClick(null, 2, 2);
            assertTrue(room.findViewById(R.id.btn_voice_change).isSelected());
            View effects = dialog(room, R.id.btn_effect, "EffectSettingFragment");
            ListView sounds = effects.findViewById(R.id.lv_effect);
            // The effect list has three sounds, the first named ding.
            assertEquals(3, sounds.getCount());
            assertEquals("ding", sounds.getItemAtPosition(0));
            sounds.performItemClick(null, 0, 0);
            assertTrue(room.findViewById(R.id.btn_effect).isSelected());
            // The effect button stays selected only while the sound plays, and playback must not
            // end with the 音效播放失败 toast.
            waitUntil(() -> !room.findViewById(R.id.btn_effect).isSelected());
            assertTrue(!"音效播放失败".equals(ShadowToast.getTextOfLatestToast()));
            ListView reverbs = effects.findViewById(R.id.lv_reverb);
            // Picking reverb row 1 leaves the effect button selected.
            reverbs.performItemClick(null, 1, 1);
            assertTrue(room.findViewById(R.id.btn_effect).isSelected());

            RecyclerView heads = room.findViewById(R.id.rv_img);
            // Head 1 is the guest who joined above; row 0 of the list its tap opens sends the
            // guest's id with $bjsm to the group.
            heads.getChildAt(1).findViewById(R.id.rl).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            assertEquals(guestId + "$bjsm", lastSaid(r.groupId));
        } finally {
            System.clearProperty("trtc.mic.level");
        }
    }

    @Test
    public void invitedAudienceTakesSeatTwoUntilTakenOff() {
        RoomSteps r = RoomSteps.room("麦主" + tag, "麦房" + tag, 3, 4);
        String me = newUser(newPhone(), "secret1");
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        // The owner joins the voice room as an anchor through OtherTRTCClient, so seat 1 turns
        // green; that client is exited in finally.
        TRTCCloud owner = OtherTRTCClient.enter(r.id, r.ownerId, TRTCCloudDef.TRTCRoleAnchor);
        System.setProperty("trtc.mic.level", "60");
        try {
            tapRoom(startLoggedIn(me), "麦房" + tag);
            VoiceRoomMainActivity room = opened();
            CircleImageView seat1 = room.findViewById(R.id.iv_img1), seat2 = room.findViewById(R.id.iv_img2);
            TextView mic = room.findViewById(R.id.btn_switchRole);
            waitUntil(() -> seat1.getBorderColor() == Color.GREEN);
            assertEquals("上麦", mic.getText().toString());

            // A custom voice message id$bjsm from the owner makes the audience screen show an
            // AlertDialog. Row 0 answers with id$bjty, switches the button to 下麦 and puts the user
            // on seat 2.
            IMService.sendAs(r.ownerId, TIMConversationType.Group, r.groupId, MessageInfoUtil.buildVoiceMessage(myId + "$bjsm").getTIMMessage());
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            assertEquals(myId + "$bjty", lastSaid(r.groupId));
            assertEquals("下麦", mic.getText().toString());
            waitUntil(() -> seat2.getBorderColor() == Color.GREEN);

            // An id$bjxm message from the owner takes the user off the mic: the label returns to
            // 上麦 and seat 2 shows the default picture again.
            IMService.sendAs(r.ownerId, TIMConversationType.Group, r.groupId, MessageInfoUtil.buildVoiceMessage(myId + "$bjxm").getTIMMessage());
            waitUntil(() -> mic.getText().toString().equals("上麦"));
            // Drawables loaded from the same resource share a constant state, so comparing those
            // states checks which picture seat 2 shows.
            assertEquals(room.getResources().getDrawable(R.drawable.default_img).getConstantState(), seat2.getDrawable().getConstantState());
            // Tapping the button then takes seat 2 again, and a second tap leaves it.
            mic.performClick();
            assertEquals("下麦", mic.getText().toString());
            waitUntil(() -> seat2.getBorderColor() == Color.GREEN);
            mic.performClick();
            assertEquals("上麦", mic.getText().toString());
        } finally {
            System.clearProperty("trtc.mic.level");
            owner.exitRoom();
        }
    }

    @Test
    public void roomLockedAfterListingAsksOnItsScreenThenClosesOrEnters() {
        RoomSteps r = RoomSteps.room("后锁" + tag, "后锁房" + tag, 3, 2);
        RecyclerView rv = J19RoomListsTest.groupTab(J19RoomListsTest.roomsPage(startLoggedIn(newUser(newPhone(), "secret1"))), 0);
        // The row is captured while the room is still open, and only then is the room locked on
        // the server, so the tap comes from a list that still shows it as open.
        View row = rv.getChildAt(J19RoomListsTest.names(rv).indexOf("后锁房" + tag)).findViewById(R.id.ll_cp);
        call("chatroom/updateLiveBroadcast", r.ownerToken, "{\"id\":" + r.id + ",\"isSecret\":1,\"password\":\"1234\"}");
        row.performClick();
        // The started screen is built by hand from the recorded intent so it can be torn down; the
        // password request must appear on that screen.
        ActivityController<VoiceRoomMainActivity> left = Robolectric.buildActivity(VoiceRoomMainActivity.class, nextStarted()).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling closes the request, then the screen is destroyed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        left.pause().stop().destroy();

        ShadowDialog.reset();
        // Second try from the same row: with the right password the dialog must close and the
        // heads list must get its adapter.
        row.performClick();
        ActivityController<VoiceRoomMainActivity> room = Robolectric.buildActivity(VoiceRoomMainActivity.class, nextStarted()).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et)).setText("1234");
        ask.findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> ((RecyclerView) room.get().findViewById(R.id.rv_img)).getAdapter() != null && !ask.isShowing());
    }

    @Test
    public void audienceIsToldWhenSeatsAreFullAndSitsWhenTheyAreEmpty() {
        RoomSteps r = RoomSteps.room("满主" + tag, "满房" + tag, 3, 2);
        // another user whose id holds the owner's
        String twin = r.ownerId + "0";
        TIMManager.getInstance().login(twin, "sig", null);
        TIMManager.getInstance().logout(null);
        // Owner and twin both join as anchors and hold seats; seat 2 turning green shows that the
        // second seat is taken.
        TRTCCloud owner = OtherTRTCClient.enter(r.id, r.ownerId, TRTCCloudDef.TRTCRoleAnchor);
        TRTCCloud other = OtherTRTCClient.enter(r.id, twin, TRTCCloudDef.TRTCRoleAnchor);
        System.setProperty("trtc.mic.level", "60");
        try {
            tapRoom(startLoggedIn(newUser(newPhone(), "secret1")), "满房" + tag);
            VoiceRoomMainActivity room = opened();
            CircleImageView seat2 = room.findViewById(R.id.iv_img2);
            TextView mic = room.findViewById(R.id.btn_switchRole);
            waitUntil(() -> seat2.getBorderColor() == Color.GREEN);
            mic.performClick();
            // With the seats full, 上麦 only toasts 没有位置了 and leaves the label unchanged.
            assertEquals("没有位置了", ShadowToast.getTextOfLatestToast());
            assertEquals("上麦", mic.getText().toString());

            // Once both anchors have left and the main looper has run, the same tap takes a seat.
            owner.exitRoom();
            other.exitRoom();
            shadowOf(Looper.getMainLooper()).idle();
            mic.performClick();
            assertEquals("下麦", mic.getText().toString());
        } finally {
            System.clearProperty("trtc.mic.level");
            owner.exitRoom();
            other.exitRoom();
        }
    }

    @Test
    public void headsFollowJoinsOfThisRoomOnlyAndALeftRoomHearsNothing() {
        RoomSteps r = RoomSteps.room("头主" + tag, "头房" + tag, 3, 4), elsewhere = RoomSteps.room("别主" + tag, "别房" + tag, 3, 4);
        String newcomer = AppTestSupport.userId(newUser(newPhone(), "secret1"));
        String me = newUser(newPhone(), "secret1");
        tapRoom(startLoggedIn(me), "头房" + tag);
        // Built by hand so the test can destroy the screen later.
        ActivityController<VoiceRoomMainActivity> room = Robolectric.buildActivity(VoiceRoomMainActivity.class, nextStarted()).setup();
        waitUntil(() -> ((RecyclerView) room.get().findViewById(R.id.rv_img)).getAdapter() != null);
        RecyclerView.Adapter<?> heads = ((RecyclerView) room.get().findViewById(R.id.rv_img)).getAdapter();
        IMService.joinAs(newcomer, r.groupId);
        // A join to this room's group adds a third head; the join to the other room's group below
        // must leave the count at 3.
        waitUntil(() -> heads.getItemCount() == 3);
        TIMGroupManager.getInstance().applyJoinGroup(elsewhere.groupId, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heads.getItemCount());

        // After the screen is destroyed, an invite addressed to this user must open no dialog.
        room.pause().stop().destroy();
        ShadowDialog.reset();
        IMService.sendAs(r.ownerId, TIMConversationType.Group, r.groupId, MessageInfoUtil.buildVoiceMessage(AppTestSupport.userId(me) + "$bjsm").getTIMMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomChatPanelWithoutChatInfoClosesQuietly() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        VoiceRoomChatFragment panel = new VoiceRoomChatFragment();
        // An empty Bundle gives the chat fragment no chatInfo; the test passes if adding the
        // fragment and destroying its host throw nothing.
        panel.setArguments(new Bundle());
        host.get().getSupportFragmentManager().beginTransaction().add(panel, "chat").commitNow();
        host.pause().stop().destroy();
    }

    /** Opens one of the room's setting panels with its button and returns the panel's view. */
    private static View dialog(VoiceRoomMainActivity room, int button, String tag) {
        room.findViewById(button).performClick();
        // The panel is a DialogFragment looked up by its tag only after the main looper has run,
        // because showing one commits its add later.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
