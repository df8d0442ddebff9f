/*
 * Exercises the lobby group chat, which the home screen shows as barrage lanes. Other users are
 * simulated by logging the IM client in as them (otherUserSays) or through IMService.sendAs, while
 * the test user runs MainActivity via startLoggedIn. lobby returns the page view once its fragment
 * exists. onScreen finds a shown entry by text, reading it by reflection from a DanMuView's
 * showing list, and tap touches that entry where it is drawn. Sent messages are checked through
 * lastInLobby, newest first; the last test covers RichTextParse with no screen at all.
 */
package com.fenrebex.timestory;

import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.anbetter.danmuku.DanMuView;
import com.anbetter.danmuku.model.DanMuModel;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.danmu.model.RichMessage;
import com.fenrebex.timestory.danmu.model.RichTextParse;
import com.fenrebex.timestory.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the lobby barrage - history, tap a sender, search, send text (also anonymous) and voice. */
@RunWith(RobolectricTestRunner.class)
public class J09LobbyTest {
    /**
     * The IM group id of the lobby; every send, join and history read in this class uses it.
     */
    private static final String LOBBY = "@TGS#2ZHAQPDGP";

    @Test
    public void historyShowsTapsThroughAndSearches() {
        JsonObject b = call("user/info", newUser(newPhone(), "secret1"), null).getAsJsonObject("data");
        String bId = b.get("userId").getAsString();
        String bName = b.get("nickName").getAsString();
        // A text ending in $bj is shown as 匿名 (anonymous), as the history check below expects; the
        // sending test shows the app adds the same suffix when hide-name is ticked.
        otherUserSays(bId, bName, "我有个秘密$bj", "今晚一起看电影");
        IMService.sendAs(bId, TIMConversationType.Group, LOBBY, voiceMessage(4));

        MainActivity main = startLoggedIn(newUser(newPhone(), "secret1"));
        // As these tests use them: danmaku1 holds history text, danmaku2 history clips, danmaku3
        // live text and danmaku4 live clips.
        View lobby = lobby(main);
        // b's clip is fetched from the service, then shown with the history clips
        DanMuView clips = lobby.findViewById(R.id.danmaku2);
        waitUntil(() -> onScreen(clips, bName + "：4s", bId + "：4s") != null);
        DanMuView history = lobby.findViewById(R.id.danmaku1);
        // the sender shows by nickname, or by id while the profile is still on its way
        String[] named = {bName + "：今晚一起看电影", bId + "：今晚一起看电影"};
        waitUntil(() -> onScreen(history, named) != null && onScreen(history, "匿名：我有个秘密") != null);

        tap(history, "匿名：我有个秘密");
        // Tapping the anonymous entry must open nothing, since it names no one.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        tap(history, named);
        assertEquals(bId, follow(UserInfoActivity.class).getIntent().getStringExtra("userId"));

        click(main, R.id.search_img);
        click(main, R.id.rl_search);
        RecyclerView results = main.findViewById(R.id.rv_search);
        search(main, "电影");
        // Only b's message contains 电影, so exactly one row is expected.
        waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1);
        assertEquals(bName, text(results.getChildAt(0), R.id.tv_nickName));
        assertEquals("今晚一起看电影", text(results.getChildAt(0), R.id.tv_content));
        // Searching 匿名 finds the anonymous message, listed without its $bj suffix.
        search(main, "匿名");
        waitUntil(() -> shows(results, "我有个秘密"));
        search(main, "没人说过的话");
        // A query nobody has said gives the 没有数据 (no data) toast instead of results.
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

        IMService.sendAs(bId, TIMConversationType.Group, LOBBY, textMessage("有人一起吗"));
        DanMuView live = lobby.findViewById(R.id.danmaku3);
        waitUntil(() -> onScreen(live, bName + "：有人一起吗") != null);
        IMService.sendAs(bId, TIMConversationType.Group, LOBBY, voiceMessage(6));
        DanMuView liveClips = lobby.findViewById(R.id.danmaku4);
        waitUntil(() -> onScreen(liveClips, bName + "：6s") != null);
    }

    @Test
    public void sendsTextAnonymousTextAndVoice() {
        String token = newUser(newPhone(), "secret1");
        MainActivity main = startLoggedIn(token);
        String me = ((UserInfo) main.getIntent().getSerializableExtra("userInfo")).getNickName();
        View lobby = lobby(main);
        // A visible search icon is taken to mean the lobby has finished loading before anything is
        // sent.
        waitUntil(() -> main.findViewById(R.id.iv_search).getVisibility() == View.VISIBLE);
        DanMuView live = lobby.findViewById(R.id.danmaku3);
        DanMuView voices = lobby.findViewById(R.id.danmaku4);

        send(lobby, "晚上好");
        waitUntil(() -> onScreen(live, me + "：晚上好") != null);
        // Holding 3000 ms without moving records a 3 s clip, shown as 3s in the voice lane.
        holdToTalk(lobby, 3000, 0);
        waitUntil(() -> onScreen(voices, me + "：3s") != null);
        // Ticking hide-name makes the messages sent after it anonymous.
        lobby.findViewById(R.id.cb_hideName).performClick();
        send(lobby, "悄悄话");
        waitUntil(() -> onScreen(live, "匿名：悄悄话") != null);
        holdToTalk(lobby, 2000, 0);
        waitUntil(() -> onScreen(voices, "匿名：2s") != null);

        // Newest first, so index 0 is the anonymous clip and index 3 is the first text sent.
        List<TIMMessage> sent = lastInLobby(4);
        assertEquals(102, ((TIMSoundElem) sent.get(0).getElement(0)).getDuration());
        // The anonymous text goes out with $bj appended; the plain text at index 3 is sent exactly
        // as typed.
        assertEquals("悄悄话$bj", ((TIMTextElem) sent.get(1).getElement(0)).getText());
        assertEquals(3, ((TIMSoundElem) sent.get(2).getElement(0)).getDuration());
        assertEquals("晚上好", ((TIMTextElem) sent.get(3).getElement(0)).getText());

        // the next start plays the clips back from the lobby's history
        DanMuView history = lobby(startLoggedIn(token)).findViewById(R.id.danmaku2);
        waitUntil(() -> onScreen(history, me + "：3s") != null && onScreen(history, "匿名：2s") != null);
    }

    @Test
    public void emptyShortAndCancelledSendNothing() {
        MainActivity main = startLoggedIn(newUser(newPhone(), "secret1"));
        View lobby = lobby(main);
        waitUntil(() -> main.findViewById(R.id.iv_search).getVisibility() == View.VISIBLE);
        // Counted with the same limit of 50 as the count at the end, so the two can differ only if
        // something was sent.
        int before = lastInLobby(50).size();

        // Text made only of spaces counts as empty.
        send(lobby, "   ");
        assertEquals("消息内容为空!", ShadowToast.getTextOfLatestToast());
        // A 500 ms hold is too short to become a clip.
        holdToTalk(lobby, 500, 0);
        assertEquals("说话时间太短", text(lobby, R.id.recording_tips));
        // Lifting the finger 150 px above where it went down cancels the clip; the tip then asks
        // to release to cancel.
        holdToTalk(lobby, 3000, -150);
        assertEquals("松开手指，取消发送", text(lobby, R.id.recording_tips));
        // Settling lets any queued send run before the count is taken again.
        AppTestSupport.settle();
        assertEquals(before, lastInLobby(50).size());
    }

    @Test
    public void richBarrageShowsEmojiPartsAsPictures() {
        ArrayList<RichMessage> parts = new Gson().fromJson("[{\"type\":\"text\",\"content\":\"说\",\"color\":\"FF0000\"},"
                + "{\"type\":\"face\",\"content\":\"好[微笑]\"}]", new TypeToken<ArrayList<RichMessage>>() { }.getType());
        // The text part 说 and the face part 好[微笑] join into 说好[微笑].
        SpannableStringBuilder text = RichTextParse.parse(RuntimeEnvironment.getApplication(), parts, 30, false);
        assertEquals("说好[微笑]", text.toString());
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // 说 and 好 fill indices 0 and 1, so the picture covers the four characters of [微笑], from
        // index 2 up to 6, and 好 stays text.
        assertEquals(2, text.getSpanStart(faces[0]));
        assertEquals(6, text.getSpanEnd(faces[0]));
    }

    /** Another user's phone: its IM client joins the lobby under the user's nickname and sends these texts. */
    private static void otherUserSays(String userId, String nickName, String... texts) {
        // The shared IM client is logged in as the other user; it is logged out again below,
        // before the test user signs in.
        TIMManager.getInstance().login(userId, "sig", null);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, nickName);
        TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
        TIMGroupManager.getInstance().applyJoinGroup(LOBBY, "", null);
        for (String text : texts) {
            TIMManager.getInstance().getConversation(TIMConversationType.Group, LOBBY).sendMessage(textMessage(text), null);
        }
        TIMManager.getInstance().logout(null);
        // Idling the main looper runs the queued IM callbacks, so the messages are in the group
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TIMMessage textMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    /** A clip of this many seconds, recorded to a file on the sender's phone. */
    private static TIMMessage voiceMessage(int seconds) {
        TIMSoundElem elem = new TIMSoundElem();
        try {
            // 64 bytes are written to a temporary .m4a so the element has a real file path; an IO
            // failure fails the test at once.
            File file = File.createTempFile("clip", ".m4a");
            file.deleteOnExit();
            Files.write(file.toPath(), new byte[64]);
            elem.setPath(file.getPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        elem.setDuration(seconds);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    private static View lobby(MainActivity main) {
        // homeFragment1 and its view are built later than the activity; returning earlier would
        // hand back null views.
        waitUntil(() -> main.homeFragment.homeFragment1 != null && main.homeFragment.homeFragment1.getView() != null);
        return main.homeFragment.homeFragment1.getView();
    }

    private static void send(View lobby, String text) {
        ((EditText) lobby.findViewById(R.id.chat_message_input)).setText(text);
        lobby.findViewById(R.id.send_btn).performClick();
    }

    /** Holds the talk button for the given time, lifting the finger dy pixels from where it went down. */
    private static void holdToTalk(View lobby, long millis, int dy) {
        View button = lobby.findViewById(R.id.chat_voice_input);
        // The talk button is shown only in voice mode, so the toggle is tapped first when the
        // button is hidden.
        if (button.getVisibility() != View.VISIBLE) {
            lobby.findViewById(R.id.tuikit_voice_toggle).performClick();
        }
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        // Advancing the main looper by millis is what makes the press last that long for the app's
        // timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Same x as the press; dy shifts y, so -150 lifts the finger at y 150 instead of 300.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 20, 300 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(MainActivity main, String query) {
        EditText field = main.findViewById(R.id.stub_search_text);
        field.setText(query);
        // The search action is what the keyboard's search key fires, and the app searches on it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The newest messages said in the lobby, as the IM service holds them for the logged-in user, newest first. */
    private static List<TIMMessage> lastInLobby(int count) {
        List<TIMMessage> out = new ArrayList<>();
        // The callback fills out during the idle below; if it reports an error instead, the list
        // stays empty.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, LOBBY).getMessage(count, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMMessage> msgs) {
                        // Messages sent by IMService.SYSTEM are dropped, so only what users said
                        // is counted.
                        msgs.removeIf(m -> m.getSender().equals(IMService.SYSTEM));
                        out.addAll(msgs);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    private static boolean shows(RecyclerView results, String content) {
        for (int i = 0; i < results.getChildCount(); i++) {
            if (text(results.getChildAt(i), R.id.tv_content).equals(content)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The barrage entry with one of these texts that has scrolled into the view, or null. */
    private static Object onScreen(DanMuView view, String... texts) {
        // showing, model, x, lane and laneHeight are fields of DanMuView and its entries read by
        // name through reflection, so renaming them breaks these helpers.
        for (Object entry : (List<?>) ReflectionHelpers.getField(view, "showing")) {
            DanMuModel model = ReflectionHelpers.getField(entry, "model");
            float x = ReflectionHelpers.getField(entry, "x");
            // An entry counts as on screen once its left edge x is more than 20 px inside the
            // right edge: with width 1080, x must be below 1060.
            if (Arrays.asList(texts).contains(model.text.toString()) && x < view.getWidth() - 20) {
                return entry;
            }
        }
        return null;
    }

    /** A finger tap on a barrage entry where it is drawn. */
    private static void tap(DanMuView view, String... texts) {
        Object entry = onScreen(view, texts);
        assertTrue("not on screen: " + texts[0], entry != null);
        // 10 px right of the entry's left edge lands on its drawn text.
        float x = (float) ReflectionHelpers.getField(entry, "x") + 10;
        int lane = ReflectionHelpers.getField(entry, "lane");
        int laneHeight = ReflectionHelpers.getField(view, "laneHeight");
        // Middle of the entry's lane: lane 2 with laneHeight 40 gives y = 80 + 20 = 100.
        float y = lane * laneHeight + laneHeight / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A release 50 ms after the press, at the same point, reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
