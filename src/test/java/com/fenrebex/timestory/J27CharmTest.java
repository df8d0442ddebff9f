/*
 * Checks the charm screen reached from 我的. A gift that arrives while the app is already open must
 * show up as charm 5 with one history row. The daily sign-in adds one point the first time and is
 * refused the second time. After each sign-in the screen and the backend's user/getCharm value are
 * both compared, so a change made only on screen would fail.
 */
package com.fenrebex.timestory;

import android.view.View;

import com.fenrebex.timestory.activity.MineMeiliActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.text;
import static com.fenrebex.timestory.AppTestSupport.userId;
import static org.junit.Assert.assertEquals;

/** J27: charm (MineMeiliActivity): value, history, daily sign-in once a day. */
@RunWith(RobolectricTestRunner.class)
public class J27CharmTest {

    @Test
    public void charmHistoryAndDailySignIn() {
        String me = newUser(newPhone(), "secret1");
        View page = mineTab(startLoggedIn(me));
        // A gift comes in while the app is open.
        call("chatroom/giveGift", newUser(newPhone(), "secret1"), "{\"giftId\":2,\"objectUserId\":\"" + userId(me) + "\"}");
        page.findViewById(R.id.btn_meili_mine).performClick();
        MineMeiliActivity charm = follow(MineMeiliActivity.class);
        View screen = charm.getWindow().getDecorView();
        // Receiving gift 2 is worth 5 charm points, as the history row's +5 also shows.
        waitUntil(() -> text(screen, R.id.tv_meili).equals("5"));
        View row = row(charm.findViewById(R.id.rv), 0);
        assertEquals("收到礼物爱心", text(row, R.id.tv_1));
        assertEquals("+5", text(row, R.id.tv_2));

        click(charm, R.id.btn_sign);
        waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Read right after the toast, so the screen must already be updated when the success toast
        // appears: 5 + 1 = 6.
        assertEquals("6", text(screen, R.id.tv_meili));
        assertEquals(6, call("user/getCharm", me, null).get("data").getAsInt());

        // A second sign-in on the same day leaves the value at 6 on screen and on the backend.
        click(charm, R.id.btn_sign);
        waitUntil(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", text(screen, R.id.tv_meili));
        assertEquals(6, call("user/getCharm", me, null).get("data").getAsInt());
    }
}
