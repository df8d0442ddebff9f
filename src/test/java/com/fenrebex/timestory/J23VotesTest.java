/*
 * Walks the 投票 page of the 消息 tab for a user whose charm comes from a gift another user gave. It
 * votes charm into round 1 through the plus, reduce and vote buttons, votes for one prize, and
 * checks the ranks and the server's records. Each open reopens round 1 from the same list, so
 * every check after a finish sees freshly loaded data. It ends by changing the token on the server
 * and checking that a pull on the rounds list stops spinning and shows the server's message.
 */
package com.fenrebex.timestory;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.VoteActivity;
import com.fenrebex.timestory.fragment.MsgFragment;
import com.fenrebex.timestory.fragment.msg.MsgFragment3;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the lucky-draw rounds of the 消息 tab's 投票 page: vote charm, then a prize; the ranks. */
@RunWith(RobolectricTestRunner.class)
public class J23VotesTest {
    /**
     * nanoTime modulo 100000 gives up to five digits; appended to the nickname, it lets the rank
     * check find this run's voter among others on the same server.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);

    /** The 投票 page's grid of rounds, once loaded. */
    private static RecyclerView rounds(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(3).performClick();
        // get() throws if MainActivity holds no MsgFragment, so the 消息 tab must have been opened
        // by the click before.
        Fragment msg = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MsgFragment).findFirst().get();
        ((SmartTabLayout) msg.getView().findViewById(R.id.tab)).getTabAt(2).performClick();
        // MsgFragment3 is found among MsgFragment's child fragments; its view holds the rounds
        // list.
        RecyclerView rv = msg.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MsgFragment3).findFirst().get().getView().findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null);
        // An adapter alone does not lay out rows; idling the looper attaches them, so
        // getChildAt(0) works for the callers.
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /** Opens round 1 and waits for its charm, prizes and ranks. */
    private static VoteActivity open(RecyclerView rounds) {
        // Opens the first round in the grid; the test checks it reads 第1期.
        rounds.getChildAt(0).findViewById(R.id.rl_msg3).performClick();
        VoteActivity vote = follow(VoteActivity.class);
        ListView prizes = vote.findViewById(R.id.lv1);
        // Ready once the prize list has its three rows and the rank text is non-empty; settle then
        // lets remaining replies finish.
        waitUntil(() -> prizes.getChildCount() == 3 && ((TextView) vote.findViewById(R.id.tv_ruond2Rank)).length() > 0);
        AppTestSupport.settle();
        return vote;
    }

    private static Button prizeButton(VoteActivity vote, int row) {
        // Looks up the row among the ListView's attached children, so row must be a visible row of
        // the prize list.
        return ((ListView) vote.findViewById(R.id.lv1)).getChildAt(row).findViewById(R.id.btn_vote);
    }

    @Test
    public void voteCharmThenAPrize() {
        String me = newUser(newPhone(), "secret1");
        call("user/modify", me, "{\"nickName\":\"投票人" + tag + "\"}");
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        // The gift to this user leaves a charm of 50, the starting value in the charm field.
        call("chatroom/giveGift", newUser(newPhone(), "secret1"), "{\"giftId\":4,\"objectUserId\":\"" + myId + "\"}");
        RecyclerView rounds = rounds(startLoggedIn(me));
        assertEquals("第1期", ((TextView) rounds.getChildAt(0).findViewById(R.id.tv_round)).getText().toString());
        assertEquals("未参与", ((TextView) rounds.getChildAt(0).findViewById(R.id.tv_join)).getText().toString());

        VoteActivity vote = open(rounds);
        assertTrue(((TextView) vote.findViewById(R.id.tv_round1)).getText().toString().startsWith("活动时间:"));
        EditText charm = vote.findViewById(R.id.et_meili);
        View bar = (View) charm.getParent();
        // The field starts at the whole balance; plus at 50 stays 50, so the balance caps it.
        assertEquals("50", charm.getText().toString());
        // Before any charm vote the first prize reads 无资格 and cannot be tapped.
        assertEquals("无资格", prizeButton(vote, 0).getText().toString());
        assertFalse(prizeButton(vote, 0).isClickable());
        bar.findViewById(R.id.btn_plus).performClick();
        assertEquals("50", charm.getText().toString());
        bar.findViewById(R.id.btn_reduce).performClick();
        assertEquals("49", charm.getText().toString());
        charm.setText(""); // a cleared field counts as none
        // The vote from an empty field is made before the next steps; from empty, which counts as
        // 0, one reduce then one plus gives 1, so reduce did not go below zero.
        bar.findViewById(R.id.btn_vote).performClick();
        bar.findViewById(R.id.btn_reduce).performClick();
        bar.findViewById(R.id.btn_plus).performClick();
        assertEquals("1", charm.getText().toString());
        charm.setText("10");
        bar.findViewById(R.id.btn_vote).performClick();
        waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // 50 charm minus the 10 voted leaves 40 on the server.
        assertEquals(40, call("user/getCharm", me, null).get("data").getAsInt());
        vote.finish();

        // Reopening reloads the ranks, which now list this run's nickname.
        vote = open(rounds);
        ListView ranks = vote.findViewById(R.id.lv2);
        boolean ranked = false;
        for (int i = 0; i < ranks.getChildCount(); i++) {
            ranked |= ((TextView) ranks.getChildAt(i).findViewById(R.id.tv_nickName)).getText().toString().equals("投票人" + tag);
        }
        assertTrue(ranked);
        // After the charm vote the second prize can be tapped; voting for it locks the first
        // prize.
        Button movie = prizeButton(vote, 1);
        assertTrue(movie.isClickable());
        movie.performClick();
        waitUntil(() -> movie.getText().toString().equals("已投票"));
        assertFalse(prizeButton(vote, 0).isClickable());
        assertEquals(2, call("luckDraw/getQualifications", me, "{\"luckDrawId\":1}").get("data").getAsInt());

        vote = open(rounds);
        assertTrue(((TextView) vote.findViewById(R.id.tv_ruond2Rank)).getText().toString().startsWith("电影票:1 "));
        assertEquals("已投票", prizeButton(vote, 2).getText().toString());

        // a later pull the server refuses (the token was replaced meanwhile) shows its msg and stops spinning
        call("login/changetoken", me, null);
        // The rounds list sits directly inside the SmartRefreshLayout, so its parent is the pull
        // layout.
        SmartRefreshLayout pull = (SmartRefreshLayout) rounds.getParent();
        pull.autoRefresh();
        waitUntil(() -> !pull.isRefreshing());
        assertTrue(ShadowToast.showedToast("token失效，请重新登录"));
    }
}
