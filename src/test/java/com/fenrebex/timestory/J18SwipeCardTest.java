/*
 * Exercises the swipe deck on the CP tab against users seeded through the backend API, using real
 * touch events so swipes run through SwipeCardView's own gesture handling. Seeded nicknames carry
 * the per-instance tag, so the test can find its own users in a deck that also holds users left by
 * earlier tests. The first test likes, passes and flash-chats with one user and checks the liked
 * list. The second checks that each sex filter deals every matching user once.
 */
package com.fenrebex.timestory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.fenrebex.timestory.activity.FavoriteListActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.fragment.CPFragment;
import com.fenrebex.timestory.fragment.cp.CPFragment1;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import in.arjsna.swipecardlib.SwipeCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the swipe deck of the CP tab: like and pass, the liked list, flash chat, the sex filter. */
@RunWith(RobolectricTestRunner.class)
public class J18SwipeCardTest {
    /**
     * A five-digit suffix from nanoTime, set per test instance, keeps nicknames from colliding
     * across runs.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);

    /**
     * Creates a user with the given nickname, sex and an uploaded background picture, and returns
     * the user id rather than the token.
     */
    private static String user(String nick, int sex) {
        String token = newUser(newPhone(), "secret1");
        call("user/modify", token, "{\"nickName\":\"" + nick + "\",\"sex\":" + sex + "}");
        call("user/updateBackground", token, "{\"backgroundId\":\"" + AppTestSupport.uploadImage(token) + "\"}");
        return call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
    }

    /** The CP tab's deck page, once its first load is shown. */
    private static View deckPage(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(2).performClick();
        Fragment cp = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CPFragment).findFirst().get();
        View page = cp.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CPFragment1).findFirst().get().getView();
        // btn_flashChat turns visible only once the first load is shown, and the wait relies on
        // that.
        waitUntil(() -> page.findViewById(R.id.btn_flashChat).getVisibility() == View.VISIBLE);
        return page;
    }

    private static View topCard(View page) {
        View[] card = new View[1];
        // Polls until the deck has a selected card; the assignment inside the lambda keeps the
        // card for returning.
        waitUntil(() -> (card[0] = ((SwipeCardView) page.findViewById(R.id.swipe_view)).getSelectedView()) != null);
        return card[0];
    }

    private static String top(View page, int id) {
        return ((TextView) topCard(page).findViewById(id)).getText().toString();
    }

    private static void swipe(View page, boolean right) {
        SwipeCardView deck = page.findViewById(R.id.swipe_view);
        // The drag is the deck's width or 400 px, whichever is larger, so a deck with zero width
        // under Robolectric still gets a 400 px drag.
        float dx = (right ? 1 : -1) * Math.max(deck.getWidth(), 400);
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart, form one drag from (500, 300); for example, a left swipe
        // on a 1080-wide deck ends at x = -580.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 300, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
    }

    /** Passes cards (earlier tests' users) until the named user's card is on top. */
    private static void passUntil(View page, String nick) {
        // The loop stops after at most 500 passes, so a deck that never shows the user fails at
        // the assertion instead of looping forever.
        for (int i = 0; i < 500 && !top(page, R.id.tv_nickName).equals(nick); i++) {
            swipe(page, false);
        }
        assertEquals(nick, top(page, R.id.tv_nickName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likePassFavoritesAndFlashChat() {
        String me = newUser(newPhone(), "secret1");
        String liked = "心动" + tag, passed = "路过" + tag;
        String likedId = user(liked, 1);
        user(passed, 0);
        View page = deckPage(startLoggedIn(me));

        passUntil(page, liked);
        // the card shows the user's background picture (a red pixel) in its own colours
        SuperTextView background = topCard(page).findViewById(R.id.iv_background);
        waitUntil(() -> background.getDrawable() != null);
        Bitmap drawn = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        background.getDrawable().setBounds(0, 0, 4, 4);
        background.getDrawable().draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(2, 2) | Color.BLACK);
        // Flash chat on the top card opens ChatActivity for that user with the flashChat extra
        // set, and the server then lists the user among this account's instant chats.
        page.findViewById(R.id.btn_flashChat).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        assertEquals(likedId, ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getId());
        assertTrue(chat.getIntent().getBooleanExtra("flashChat", false));
        boolean opened = false;
        for (JsonElement c : call("instantChat/getInstantChatList", me, null).getAsJsonArray("data")) {
            opened |= c.getAsJsonObject().get("userId").getAsString().equals(likedId);
        }
        assertTrue(opened);

        // A right swipe on the liked user shows the like toast and brings the passed user to the
        // top, and a left swipe then passes that user.
        swipe(page, true);
        assertEquals("喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(passed, top(page, R.id.tv_nickName));
        swipe(page, false);
        assertEquals("pass", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_favorList).performClick();
        FavoriteListActivity favorites = follow(FavoriteListActivity.class);
        // Idling the main looper runs the favorites load so the rows exist before they are
        // counted; for this fresh account only the one liked user is listed.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = favorites.findViewById(R.id.rv);
        assertEquals(1, rv.getChildCount());
        assertEquals(liked, ((TextView) rv.getChildAt(0).findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void sexFilterDealsOnlyThatSex() {
        String me = newUser(newPhone(), "secret1");
        call("user/modify", me, "{\"sex\":1}");
        String woman = "她" + tag;
        user("他" + tag, 0);
        user(woman, 1);
        View page = deckPage(startLoggedIn(me));
        AppTestSupport.settle(); // every reply of the first load is in
        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        refresh.autoRefresh(); // a pull deals the deck anew, each user once
        waitUntil(() -> !refresh.isRefreshing());

        // 女: every woman the server has, each dealt once
        page.findViewById(R.id.rb_2).performClick();
        java.util.List<String> dealt = new java.util.ArrayList<>();
        // Passes every card the 女 filter deals, checking that each shows the ♀ mark, until the
        // deck is empty.
        while (((SwipeCardView) page.findViewById(R.id.swipe_view)).getSelectedView() != null) {
            assertTrue(top(page, R.id.tv_sex).startsWith("♀"));
            dealt.add(top(page, R.id.tv_nickName));
            swipe(page, false);
        }
        assertTrue(dealt.contains(woman));
        JsonObject man = null;
        int women = 0;
        // The server's full user list gives the expected number of women and the first man, whom
        // the 男 deck should deal first.
        for (JsonElement u : call("side/getAllUserList", me, null).getAsJsonArray("data")) {
            if (u.getAsJsonObject().get("sex").getAsInt() == 1) women++;
            else if (man == null) man = u.getAsJsonObject();
        }
        assertEquals(women, dealt.size());

        // 男 after those swipes: the men's deck from its first card, flash chat with that man
        page.findViewById(R.id.rb_1).performClick();
        // The 男 deck's top card must be the first man of the server list, and flash chat must open
        // a chat with his id.
        assertEquals(man.get("nickName").getAsString(), top(page, R.id.tv_nickName));
        page.findViewById(R.id.btn_flashChat).performClick();
        assertEquals(man.get("userId").getAsString(),
                ((ChatInfo) follow(ChatActivity.class).getIntent().getSerializableExtra("chatInfo")).getId());

        // 全部: every user once, then the deck is empty
        page.findViewById(R.id.rb_3).performClick();
        int users = call("side/getAllUserList", me, null).getAsJsonArray("data").size(), passed = 0;
        // The bound users + 1 stops the loop if the deck deals more cards than the server has
        // users, so the equality check catches repeats.
        for (; passed <= users && ((SwipeCardView) page.findViewById(R.id.swipe_view)).getSelectedView() != null; passed++) {
            swipe(page, false);
        }
        assertEquals(users, passed);
        AppTestSupport.settle(); // the reloads of the emptying deck are in

        // Signed in again elsewhere, this session's token is renewed away: a pull still ends.
        call("login/changetoken", me, null);
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing());
    }
}
