/*
 * Checks that a user who never paid is shown as non-VIP on the 我的 tab, and that the offers page
 * cannot make them one without payment. The one-month offer is tried through the zhifubao_sure
 * button and btn_vip_3 through wechat_sure. Each path must end in its failure toast, start no
 * further screen and leave the backend's isVip at 0.
 */
package com.fenrebex.timestory;

import android.view.View;
import android.widget.Button;

import com.fenrebex.timestory.activity.VIP1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: a non-VIP opens the VIP offers (VIP1Activity); buying stays unpaid and makes no VIP. */
@RunWith(RobolectricTestRunner.class)
public class J28VipTest {

    @Test
    public void offersForNonVipStayUnpaid() {
        String me = newUser(newPhone(), "secret1");
        View page = mineTab(startLoggedIn(me));
        // Non-VIP state on the 我的 tab: the badge is not visible and the button text is not the
        // renewal one.
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.iv_vip).getVisibility());
        assertNotEquals("续费会员", text(page, R.id.btn_vip));
        page.findViewById(R.id.btn_vip).performClick();
        VIP1Activity vip = follow(VIP1Activity.class);
        assertEquals("一个月会员", ((Button) vip.findViewById(R.id.btn_vip_1)).getText().toString());

        click(vip, R.id.btn_vip_1);
        // Each offer button opens a payment-choice dialog, read as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.zhifubao_sure).performClick();
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        click(vip, R.id.btn_vip_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_sure).performClick();
        waitUntil(() -> "您的设备未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // Pending work is run out first, so that a late activity start would be caught by the null
        // check.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, call("user/info", me, null).getAsJsonObject("data").get("isVip").getAsInt());
    }
}
