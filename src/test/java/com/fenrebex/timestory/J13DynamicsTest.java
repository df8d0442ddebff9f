/*
 * Checks the 广场 and 关注 feeds under 附近 > 动态. Each test instance creates an author with sex 1 and a
 * user me, and each publishes one dynamic tagged with a phone-number tail. The fields theirs and
 * mine hold the dynamic ids. square logs in as me, opens 广场, and stores main, which pageTab and
 * pull then rely on. Server state is checked through detail and follows, which call the backend as
 * me. Native graphics mode is needed so colourOf draws real pixels.
 */
package com.fenrebex.timestory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.fragment.NearbyFragment;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2_1;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2_2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.userId;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.loaded;
import static com.fenrebex.timestory.ScreenSteps.rowWith;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the 广场 and 关注 feeds; like/unlike, open the detail, delete one's own, follow/unfollow the author. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J13DynamicsTest {
    /**
     * Opaque ARGB colour expected at the centre of the 女 tag's background.
     */
    private static final int PINK = 0xFFE0407E;
    private final String tag = newPhone().substring(6);
    private final String author = newUser(newPhone(), "pw1234");
    private final String me = newUser(newPhone(), "pw1234");
    /**
     * Field initializers run in textual order, so publish runs only after author and me exist.
     */
    private final String theirs = publish(author, "他的动态" + tag);
    private final String mine = publish(me, "我的动态" + tag);
    private MainActivity main;

    public J13DynamicsTest() {
        call("user/modify", author, "{\"sex\":1}");
    }

    /** Publishes a dynamic as that user's client would; returns its id. */
    private static String publish(String token, String content) {
        // The server answers with the new dynamic's id in data.
        return call("dynamics/publish", token, "{\"content\":\"" + content + "\",\"photoList\":[],\"isAnonymous\":0}")
                .get("data").getAsString();
    }

    private JsonObject detail(String id) {
        return call("dynamics/getDynamicsDetail", me, "{\"dynamicsId\":\"" + id + "\"}");
    }

    /** 附近 > 动态 > 广场, loaded. */
    private RecyclerView square() {
        // Stores main for the later pageTab and pull calls, so square must run before them.
        main = startLoggedIn(me);
        ScreenSteps.tab(main, 1);
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment.class), 1);
        RecyclerView rv = ScreenSteps.fragment(main, NearbyFragment2_1.class).rv;
        loaded(rv);
        return rv;
    }

    @Test
    public void likeUnlikeAndOpenDetail() {
        View row = rowWith(square(), R.id.tv_content, "他的动态" + tag);
        // The author's post is not mine, so it offers no more-menu.
        assertEquals(View.GONE, row.findViewById(R.id.ib_more).getVisibility());
        assertEquals("女", text(row, R.id.tv_sex));
        assertEquals(PINK, colourOf(row.findViewById(R.id.tv_sex)));
        // Each click toggles the like. The test waits for the counter to show 1 and then 0, and
        // the server's favor count must move with it.
        row.findViewById(R.id.sb_like).performClick();
        waitUntil(() -> text(row, R.id.tv_favorNum).equals("1"));
        assertEquals(1, detail(theirs).getAsJsonObject("data").get("favor").getAsInt());
        row.findViewById(R.id.sb_like).performClick();
        waitUntil(() -> text(row, R.id.tv_favorNum).equals("0"));
        assertEquals(0, detail(theirs).getAsJsonObject("data").get("favor").getAsInt());

        // Opening the post shows the same content, sex tag and colour on the detail screen.
        row.findViewById(R.id.ll_nearby).performClick();
        NearBy2ItemActivity item = follow(NearBy2ItemActivity.class);
        assertEquals("他的动态" + tag, text(item.getWindow().getDecorView(), R.id.tv_content));
        assertEquals("女", text(item.getWindow().getDecorView(), R.id.tv_sex));
        assertEquals(PINK, colourOf(item.findViewById(R.id.tv_sex)));
    }

    /** The colour a tag's background paints, drawn alone (my own 男 post is in the feed too). */
    private static int colourOf(View tag) {
        // A new drawable from the constant state is bounded and drawn into a 20 by 20 bitmap.
        // Pixel (10, 10) is sampled from the middle, away from any rounded edge.
        Drawable bg = tag.getBackground().getConstantState().newDrawable();
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bg.setBounds(0, 0, 20, 20);
        bg.draw(new Canvas(b));
        return b.getPixel(10, 10);
    }

    @Test
    public void followAuthorFillsFollowedFeedThenUnfollow() {
        View row = rowWith(square(), R.id.tv_content, "他的动态" + tag);
        // The same button both follows and unfollows. Its label switches between 已关注 and 关注, and
        // follows confirms each state on the server.
        View focus = row.findViewById(R.id.btn_focus);
        focus.performClick();
        waitUntil(() -> text(row, R.id.btn_focus).equals("已关注"));
        assertTrue(follows());

        // Page 1 of NearbyFragment2 is the 关注 feed. It must show the followed author's post and
        // not my own.
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment2.class), 1);
        RecyclerView followed = ScreenSteps.fragment(main, NearbyFragment2_2.class).rv;
        loaded(followed);
        assertEquals("女", text(rowWith(followed, R.id.tv_content, "他的动态" + tag), R.id.tv_sex));
        assertTrue(rowWith(followed, R.id.tv_content, "我的动态" + tag) == null);

        focus.performClick();
        waitUntil(() -> text(row, R.id.btn_focus).equals("关注"));
        assertFalse(follows());
    }

    private boolean follows() {
        // Matches the author's userId against my concern list, not the token.
        String id = call("user/info", author, null).getAsJsonObject("data").get("userId").getAsString();
        for (JsonElement u : call("concern/getConcernList", me, null).getAsJsonArray("data")) {
            if (u.getAsJsonObject().get("userId").getAsString().equals(id)) return true;
        }
        return false;
    }

    @Test
    public void deleteOwnDynamic() {
        RecyclerView rv = square();
        View row = rowWith(rv, R.id.tv_content, "我的动态" + tag);
        // On my own post the follow button is hidden and the more-menu deletes it.
        assertEquals(View.GONE, row.findViewById(R.id.btn_focus).getVisibility());
        row.findViewById(R.id.ib_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server no longer finds the deleted dynamic.
        assertEquals("该动态不存在", detail(mine).get("msg").getAsString());
        // it leaves the feed, and the row bound again to his post offers no delete
        assertTrue(rowWith(rv, R.id.tv_content, "我的动态" + tag) == null);
        assertEquals(View.GONE, rowWith(rv, R.id.tv_content, "他的动态" + tag).findViewById(R.id.ib_more).getVisibility());
    }

    private SmartRefreshLayout pull(Class<? extends Fragment> feed) {
        // Looks the fragment up in the current main, so square must have run first.
        return ScreenSteps.fragment(main, feed).getView().findViewById(R.id.refreshLayout);
    }

    /** Pulls the server refuses (my token was replaced meanwhile) show its msg and stop spinning. */
    @Test
    public void refusedPullsStopSpinning() {
        square();
        // Replacing my token makes both pulls be refused. Both are started before waiting, so each
        // must stop spinning on its own.
        call("login/changetoken", me, null);
        SmartRefreshLayout all = pull(NearbyFragment2_1.class), followed = pull(NearbyFragment2_2.class);
        all.autoRefresh();
        followed.autoRefresh();
        waitUntil(() -> !all.isRefreshing() && !followed.isRefreshing());
        assertTrue(ShadowToast.showedToast("token失效，请重新登录"));
    }

    /** The screen is recreated (as on a new login) while both feeds reload; the new one's pages and tabs work. */
    @Test
    @SuppressWarnings("unchecked")
    public void recreatedScreenKeepsItsPages() {
        // Following through the server first gives the 关注 feed something to reload.
        call("concern/addConcern", me, "{\"concernUserId\":\"" + userId(author) + "\"}");
        square();
        pull(NearbyFragment2_1.class).autoRefresh();
        pull(NearbyFragment2_2.class).autoRefresh();
        // Recreating while both feeds are still refreshing is the case under test.
        main.recreate();
        settle();
        // After recreate the old reference is the destroyed instance. The new activity is read
        // from the shadow's controller field by reflection.
        main = ((ActivityController<MainActivity>) ReflectionHelpers.getField(shadowOf(main), "controller")).get();
        ScreenSteps.tab(main, 1);
        // Walks the new instance's tabs and pages back to 广场, and the feed must still load the
        // author's post.
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment1.class), 0);
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment.class), 1);
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment2.class), 0);
        RecyclerView feed = ScreenSteps.fragment(main, NearbyFragment2_1.class).rv;
        loaded(feed);
        assertTrue(rowWith(feed, R.id.tv_content, "他的动态" + tag) != null);
    }
}
