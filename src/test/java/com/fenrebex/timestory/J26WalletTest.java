/*
 * Drives the wallet screen end to end against the backend. Two fresh users exchange gifts through
 * chatroom/giveGift. The wallet, opened from the 我的 tab, is then checked for its two balances, its
 * coupon and integral history pages, and a withdrawal. A second test starts a recharge and a
 * function purchase and lets both payment routes end without payment. It then reads the account
 * back to show the coupon balance did not move. The private helpers open the wallet, find a
 * history page fragment, fill and confirm an amount dialog, and wait for a given toast.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenrebex.timestory.activity.MineMoneyActivity;
import com.fenrebex.timestory.fragment.history.CouponHistoryFragment;
import com.fenrebex.timestory.fragment.history.IntegralHistoryFragment;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
import static org.junit.Assert.assertTrue;

/** J26: wallet (MineMoneyActivity): balances, coupon and integral history, withdraw; recharges and functions stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class J26WalletTest {

    /**
     * Each call logs in afresh with the given token, taps the wallet button on the 我的 tab and
     * returns the activity that tap started.
     */
    private static MineMoneyActivity wallet(String token) {
        mineTab(startLoggedIn(token)).findViewById(R.id.btn_money_mine).performClick();
        return follow(MineMoneyActivity.class);
    }

    /**
     * Returns the first attached fragment of the requested class. If none is attached, the
     * AssertionError fails the test with the class name instead of a later null dereference.
     */
    private static <T extends Fragment> T page(MineMoneyActivity wallet, Class<T> type) {
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Used for both the withdraw dialog and the recharge amount dialog: writes the amount into its
     * input and confirms.
     */
    private static void confirmAmount(Dialog dialog, String amount) {
        ((EditText) dialog.findViewById(R.id.et)).setText(amount);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    private static void waitForToast(String text) {
        // The expected text is the receiver of equals, so the check is false, not a
        // NullPointerException, while no toast has been shown yet.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void balancesHistoriesAndWithdraw() {
        String me = newUser(newPhone(), "secret1");
        String other = newUser(newPhone(), "secret1");
        call("chatroom/giveGift", other, "{\"giftId\":2,\"objectUserId\":\"" + userId(me) + "\"}");
        call("chatroom/giveGift", me, "{\"giftId\":1,\"objectUserId\":\"" + userId(other) + "\"}");
        MineMoneyActivity wallet = wallet(me);
        View screen = wallet.getWindow().getDecorView();
        // Balances as the gifts leave them: a new account shows 100 coupons (see the second test),
        // sending gift 1 costs one, giving 99, and receiving gift 2 puts 5 in tv_1.
        waitUntil(() -> text(screen, R.id.tv_2).equals("99"));
        assertEquals("5", text(screen, R.id.tv_1));

        RecyclerView coupons = page(wallet, CouponHistoryFragment.class).rv;
        // The history lists the later event first: row 0 is the gift this user sent (-1), row 1
        // the one received (+5).
        assertTrue(text(row(coupons, 0), R.id.tv_1).matches("你送给.+一个玫瑰"));
        assertEquals("-1", text(row(coupons, 0), R.id.tv_2));
        assertTrue(text(row(coupons, 1), R.id.tv_1).matches(".+送给你一个爱心"));
        assertEquals("+5", text(row(coupons, 1), R.id.tv_2));
        ((SmartTabLayout) wallet.findViewById(R.id.tab)).getTabAt(1).performClick();
        // The integral page is looked up only after the second tab has been selected.
        RecyclerView integrals = page(wallet, IntegralHistoryFragment.class).rv;
        assertEquals("积分", text(row(integrals, 0), R.id.tv_1));
        assertEquals("+5", text(row(integrals, 0), R.id.tv_2));

        // Withdrawal against a balance of 5: 10 is refused, then 3 is accepted on the same dialog
        // object, leaving 5 - 3 = 2.
        click(wallet, R.id.btn_out);
        Dialog withdraw = ShadowDialog.getLatestDialog();
        confirmAmount(withdraw, "10");
        waitForToast("积分不足");
        confirmAmount(withdraw, "3");
        waitForToast("提现申请已提交");
        waitUntil(() -> text(screen, R.id.tv_1).equals("2"));
    }

    @Test
    public void rechargeAndFunctionsStayUnpaid() {
        String me = newUser(newPhone(), "secret1");
        MineMoneyActivity wallet = wallet(me);
        // A fresh account shows 100 coupons before anything is bought.
        waitUntil(() -> text(wallet.getWindow().getDecorView(), R.id.tv_2).equals("100"));

        click(wallet, R.id.btn_in);
        Dialog amount = ShadowDialog.getLatestDialog();
        assertEquals("充值金额", text(amount.getWindow().getDecorView(), R.id.tv_title));
        confirmAmount(amount, "50");
        // After the amount is confirmed, the latest dialog is the payment-choice one holding the
        // zhifubao_sure button.
        ShadowDialog.getLatestDialog().findViewById(R.id.zhifubao_sure).performClick();
        waitForToast("支付失败");

        // ll_in_1 leads straight to the payment-choice dialog, with no amount step in between.
        click(wallet, R.id.ll_in_1);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_sure).performClick();
        waitForToast("您的设备未安装微信客户端");

        // The backend still holds the starting 100 after both attempts.
        JsonObject account = call("account/getUserAccount", me, null).getAsJsonObject("data");
        assertEquals(100, account.get("coupon").getAsInt());
    }
}
