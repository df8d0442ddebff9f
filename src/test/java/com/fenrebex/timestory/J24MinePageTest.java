package com.fenrebex.timestory;

import android.view.View;


import com.fenrebex.timestory.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.userId;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;

/** J24: my page (MineFragment): profile, the four counters (getDataNumber), refresh. */
@RunWith(RobolectricTestRunner.class)
public class J24MinePageTest {

    @Test
    public void showsProfileAndCountersAndRefreshes() {
        String me = newUser(newPhone(), "secret1");
        String friend = newUser(newPhone(), "secret1");
        String meId = userId(me);
        call("concern/addConcern", me, "{\"concernUserId\":\"" + userId(friend) + "\"}");
        call("concern/addConcern", friend, "{\"concernUserId\":\"" + meId + "\"}");

        View page = mineTab(startLoggedIn(me));
        waitUntil(() -> text(page, R.id.tv_focusNum).equals("1"));
        assertEquals("1", text(page, R.id.tv_friendsNum));
        assertEquals("1", text(page, R.id.tv_fansNum));
        assertEquals("0", text(page, R.id.tv_groupNum));
        assertEquals("ID:" + meId, text(page, R.id.tv_id));
        assertEquals(call("user/info", me, null).getAsJsonObject("data").get("nickName").getAsString(), text(page, R.id.tv_nickName));

        // Meanwhile the user renames and buys VIP on another device and gains a fan; a pull shows all.
        call("user/modify", me, "{\"nickName\":\"晚风\"}");
        BackendServer.makeVip(me);
        call("concern/addConcern", newUser(newPhone(), "secret1"), "{\"concernUserId\":\"" + meId + "\"}");
        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // A pull ends in the spinner's end-of-animation callback, which the host never runs; the
        // page is refreshed the way the app itself refreshes it (MainActivity after an edit or a purchase).
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing() && text(page, R.id.tv_fansNum).equals("2"));
        assertEquals("晚风", text(page, R.id.tv_nickName));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_vip).getVisibility());
        assertEquals("续费会员", text(page, R.id.btn_vip));

        // Signed in again elsewhere, this session's token is renewed away: a pull still ends.
        call("login/changetoken", me, null);
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void leavingBeforeTheRefreshReplyIsQuiet() {
        String me = newUser(newPhone(), "secret1");
        AppTestSupport.launchWithToken(me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        View page = mineTab(main.get());
        waitUntil(() -> main.get().homeFragment.homeFragment1 != null);
        AppTestSupport.settle(); // every page's first load is in
        call("concern/addConcern", newUser(newPhone(), "secret1"), "{\"concernUserId\":\"" + userId(me) + "\"}");
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        main.pause().stop().destroy(); // the user pulls and leaves at once: the replies come after
        waitUntil(() -> text(page, R.id.tv_fansNum).equals("1"));
        AppTestSupport.settle();
    }
}
